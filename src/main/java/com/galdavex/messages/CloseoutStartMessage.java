/*
 * Marks the start of closeout for one incident, with an optional closer name, and converts it to
 * and from a "closeoutStart" JSON object.
 */
package com.galdavex.messages;

import com.galdavex.MessageType;

import org.json.JSONObject;

public class CloseoutStartMessage extends MessageType
{
	public static final String MESSAGE_TYPE = "closeoutStart";
	
	public static final String INCIDENT_NUMBER = "incidentNumber";
	public static final String CLOSER = "closer";

	private int incidentNumber;
	private String closer;

	public CloseoutStartMessage(int incidentNumber)
	{
		this.incidentNumber = incidentNumber;
		// Defaulting to an empty string keeps the closer key in the JSON output and lets equals
		// call closer.equals without a null check.
		closer = "";
	}

	public CloseoutStartMessage(int incidentNumber, String closer)
	{
		this.incidentNumber = incidentNumber;
		this.closer = closer;
	}

	public CloseoutStartMessage(JSONObject json)
	{
		super();
		setValues(json);
	}

	public void setValues(JSONObject json)
	{
		// getInt throws a JSONException if the incident number is missing; optString turns a
		// missing closer into an empty string.
		incidentNumber = json.getInt(INCIDENT_NUMBER);
		closer = json.optString(CLOSER);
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

	/**
	 * Equal only to another CloseoutStartMessage with the same incident number and closer; null
	 * fails the instanceof test and returns false.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof CloseoutStartMessage)
		{
			CloseoutStartMessage closeoutStartObj = (CloseoutStartMessage)obj;
			
			boolean equals = incidentNumber == closeoutStartObj.incidentNumber &&
					closer.equals(closeoutStartObj.closer);
			return equals;
		}
		else
			return false;
	}
	
}
