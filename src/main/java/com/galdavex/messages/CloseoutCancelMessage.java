/*
 * Names the incident whose closeout is cancelled and, optionally, who cancelled it, and converts
 * that pair to and from a "closeoutCancel" JSON object.
 */
package com.galdavex.messages;

import com.galdavex.MessageType;

import org.json.JSONObject;

public class CloseoutCancelMessage extends MessageType
{
	public static final String MESSAGE_TYPE = "closeoutCancel";
	
	public static final String INCIDENT_NUMBER = "incidentNumber";
	public static final String CLOSER = "closer";

	private int incidentNumber;
	private String closer;
	
	public CloseoutCancelMessage(int incidentNumber)
	{
		this.incidentNumber = incidentNumber;
		// Empty rather than null, so the closer key is still written and equals can call
		// closer.equals.
		closer = "";
	}
	
	public CloseoutCancelMessage(int incidentNumber, String closer)
	{
		this.incidentNumber = incidentNumber;
		this.closer = closer;
	}

	public CloseoutCancelMessage(JSONObject json)
	{
		super();
		setValues(json);
	}

	public void setValues(JSONObject json)
	{
		// The incident number is required, and getInt throws a JSONException without it; a missing
		// closer becomes an empty string.
		incidentNumber = json.getInt(INCIDENT_NUMBER);
		closer = json.optString(CLOSER);
	}

	@Override
	public JSONObject toMessageObject()
	{
		JSONObject json = new JSONObject();
		json.put(TYPE, MESSAGE_TYPE);
		json.put(INCIDENT_NUMBER, incidentNumber);
		json.put(CLOSER, closer);
		return json;
	}

	@Override
	public String getMessageType() {
		return MESSAGE_TYPE;
	}
	
	public int getIncidentNumber()
	{
		return incidentNumber;
	}

	public String getCloser()
	{
		return closer;
	}

	public void setIncidentNumber(int incidentNumber)
	{
		this.incidentNumber = incidentNumber;
	}

	public void setCloser(String closer)
	{
		this.closer = closer;
	}

	/**
	 * Two messages are equal when both incident number and closer match; any other class, or null,
	 * fails the instanceof test and gives false.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof CloseoutCancelMessage)
		{
			CloseoutCancelMessage closeoutCancelObj = (CloseoutCancelMessage)obj;
			
			boolean equals = incidentNumber == closeoutCancelObj.incidentNumber &&
					closer.equals(closeoutCancelObj.closer);
			return equals;
		}
		else
			return false;
	}

}
