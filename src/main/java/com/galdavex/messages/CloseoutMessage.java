/*
 * Records how an incident was closed (its number, a category, the closing text and an optional
 * closer) as a "closeout" JSON object. The JSON constructor and the copy constructor both go
 * through setValues, so each path requires the same keys.
 */
package com.galdavex.messages;

import com.galdavex.MessageType;

import org.json.JSONObject;

public class CloseoutMessage extends MessageType
{
	public static final String MESSAGE_TYPE = "closeout";
	
	public static final String INCIDENT_NUMBER = "incidentNumber";
	public static final String CLOSEOUT_MESSAGE = "closeoutMessage";
	public static final String CATEGORY = "category";
	public static final String CLOSER = "closer";

	private int incidentNumber;
	private String category;
	private String closeoutMessage;
	private String closer;
	
	public CloseoutMessage(int incidentNumber, String category, String closeoutMessage)
	{
		this.incidentNumber = incidentNumber;
		this.category = category;
		this.closeoutMessage = closeoutMessage;
		// Empty rather than null, so toMessageObject writes the closer key and equals can compare
		// it directly.
		closer = "";
	}

	public CloseoutMessage(int incidentNumber, String category, String closeoutMessage, String closer)
	{
		this.incidentNumber = incidentNumber;
		this.category = category;
		this.closeoutMessage = closeoutMessage;
		this.closer = closer;
	}

	public CloseoutMessage(JSONObject json)
	{
		super();
		setValues(json);
	}

	/**
	 * Copies by writing the other message to JSON and reading it back through setValues, so a copy
	 * obeys the same required-key rules as a received message.
	 */
	public CloseoutMessage(CloseoutMessage otherMessage)
	{
		super();
		JSONObject json = otherMessage.toMessageObject();
		setValues(json);
	}
	
	public void setValues(JSONObject json)
	{
		// Incident number, category and closeout text are required and throw a JSONException when
		// missing; only closer falls back to an empty string.
		incidentNumber = json.getInt(INCIDENT_NUMBER);
		category = json.getString(CATEGORY);
		closeoutMessage = json.getString(CLOSEOUT_MESSAGE);
		closer = json.optString(CLOSER);
	}

	public int getIncidentNumber()
	{
		return incidentNumber;
	}

	public String getCategory()
	{
		return category;
	}

	public String getCloseoutMessage()
	{
		return closeoutMessage;
	}

	public String getCloser()
	{
		return closer;
	}
	
	public void setIncidentNumber(int incidentNumber)
	{
		this.incidentNumber = incidentNumber;
	}

	public void setCategory(String category)
	{
		this.category = category;
	}

	public void setCloseoutMessage(String closeoutMessage)
	{
		this.closeoutMessage = closeoutMessage;
	}

	public void setCloser(String closer)
	{
		this.closer = closer;
	}

	/**
	 * Compares all four fields; this overload applies only when the argument's static type is
	 * CloseoutMessage.
	 */
	public boolean equals(CloseoutMessage otherMessage) {
		
		if (this.incidentNumber != otherMessage.incidentNumber)
			return false;
		if (!this.category.equals(otherMessage.category))
			return false;
		if (!this.closeoutMessage.equals(otherMessage.closeoutMessage))
			return false;

		if (!this.closer.equals(otherMessage.closer))
			return false;

		return true;
	}

	@Override
	public JSONObject toMessageObject()
	{
		JSONObject json = new JSONObject();
		json.put(TYPE, MESSAGE_TYPE);
		json.put(INCIDENT_NUMBER, incidentNumber);
		json.put(CATEGORY, category);
		json.put(CLOSEOUT_MESSAGE, closeoutMessage);
		json.put(CLOSER, closer);
		return json;
	}

	@Override
	public String getMessageType() {
		return MESSAGE_TYPE;
	}
	
}
