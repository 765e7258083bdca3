/*
 * Tracks one call's state through three strings (the answerer, the transfer target and who
 * disconnected) plus an incident number, and serializes them as a "callerStatus" JSON object.
 * getStatus derives the state from which of those strings are non-empty, so callers change the
 * state by setting fields rather than by storing a status value. The string-based constructors
 * fill any unused string with an empty string, and getStatus depends on that.
 */
package com.galdavex.messages;

import com.galdavex.MessageType;

import org.json.JSONObject;

public class CallerStatusMessage extends MessageType
{
	public enum CallerStatus {
		RINGING, ANSWERED, HOLD, DISCONNECTED
	};
	
	public static final String MESSAGE_TYPE = "callerStatus";
	
	public static final String CALLER_ID = "callerID";
	public static final String ANSWERER = "answerer";
	public static final String TRANSFER = "transfer";
	public static final String DISCONNECTED_BY = "disconnectedBy";
	public static final String INCIDENT_NUMBER = "incidentNumber";

	private String callerID;
	private String answerer;
	private String transfer;
	private String disconnectedBy;
	/**
	 * Stays -1 unless a constructor or setter supplies a number; the one-, two- and four-string
	 * constructors leave it at -1.
	 */
	private int incidentNumber = -1;

	public CallerStatusMessage(JSONObject json)
	{
		super();
		// All five keys are required; getString or getInt throws a JSONException if any is
		// missing, and an incident number of -1 is read like any other value.
		callerID = json.getString(CALLER_ID);
		answerer = json.getString(ANSWERER);
		transfer = json.getString(TRANSFER);
		disconnectedBy = json.getString(DISCONNECTED_BY);
		incidentNumber = json.getInt(INCIDENT_NUMBER);
	}
	
	public CallerStatusMessage(String callerID)
	{
		this.callerID = callerID;
		answerer = "";
		transfer = "";
		disconnectedBy = "";
	}
	
	public CallerStatusMessage(String callerID, String answerer)
	{
		this.callerID = callerID;
		this.answerer = answerer;
		transfer = "";
		disconnectedBy = "";
	}

	public CallerStatusMessage(String callerID, String answerer, String transfer, String disconnectedBy)
	{
		this.callerID = callerID;
		this.answerer = answerer;
		this.transfer = transfer;
		this.disconnectedBy = disconnectedBy;
	}
	
	public CallerStatusMessage(String callerID, String answerer, String transfer, String disconnectedBy, int incidentNumber)
	{
		this.callerID = callerID;
		this.answerer = answerer;
		this.transfer = transfer;
		this.disconnectedBy = disconnectedBy;
		this.incidentNumber = incidentNumber;
	}
	
	/**
	 * Copies all five fields, incidentNumber included, through the other message's getters.
	 */
	public CallerStatusMessage(CallerStatusMessage otherStatus)
	{
		super();
		setValues(otherStatus);
	}

	/**
	 * Replaces the four strings but leaves incidentNumber as it was.
	 */
	public void setValues(String callerID, String answerer, String transfer, String disconnectedBy)
	{
		this.callerID = callerID;
		this.answerer = answerer;
		this.transfer = transfer;
		this.disconnectedBy = disconnectedBy;
	}

	public void setValues(CallerStatusMessage otherStatus)
	{
		this.callerID = otherStatus.getCallerID();
		this.answerer = otherStatus.getAnswerer();
		this.transfer = otherStatus.getTransfer();
		this.disconnectedBy = otherStatus.getDisconnectedBy();
		this.incidentNumber = otherStatus.getIncidentNumber();
	}
	
	public JSONObject toMessageObject() {
		JSONObject json = new JSONObject();
		json.put(TYPE, MESSAGE_TYPE);
		json.put(CALLER_ID, callerID);
		json.put(ANSWERER, answerer);
		json.put(TRANSFER, transfer);
		json.put(DISCONNECTED_BY, disconnectedBy);
		json.put(INCIDENT_NUMBER, incidentNumber);
		return json;
	}
	
	/**
	 * Disconnection takes precedence, and a transfer counts only once someone has answered. For
	 * example, answerer "a" with transfer "b" and disconnectedBy "" gives HOLD; the same with
	 * disconnectedBy "c" gives DISCONNECTED; answerer "" with transfer "b" gives RINGING.
	 */
	public CallerStatus getStatus() {
		if (disconnectedBy.length() > 0)
			return CallerStatus.DISCONNECTED;
		else if (answerer.length() > 0) {
			if (transfer.length() > 0)
				return CallerStatus.HOLD;
			else
				return CallerStatus.ANSWERED;
		}
		return CallerStatus.RINGING;
	}

	public String getCallerID()
	{
		return callerID;
	}

	public String getAnswerer()
	{
		return answerer;
	}

	public String getTransfer()
	{
		return transfer;
	}

	public String getDisconnectedBy()
	{
		return disconnectedBy;
	}
	
	public void setAnswerer(String answerer)
	{
		this.answerer = answerer;
	}

	public void setTransfer(String transfer)
	{
		this.transfer = transfer;
	}

	public void setDisconnectedBy(String disconnectedBy)
	{
		this.disconnectedBy = disconnectedBy;
	}

	public int getIncidentNumber()
	{
		return incidentNumber;
	}

	public void setIncidentNumber(int incidentNumber)
	{
		this.incidentNumber = incidentNumber;
	}
	
	/**
	 * Compares all five fields; this overload applies only when the argument's static type is
	 * CallerStatusMessage.
	 */
	public boolean equals (CallerStatusMessage otherMessage) {
		
		if (!this.callerID.equals(otherMessage.callerID))
			return false;
		if (!this.answerer.equals(otherMessage.answerer))
			return false;
		if (!this.transfer.equals(otherMessage.transfer))
			return false;
		if (!this.disconnectedBy.equals(otherMessage.disconnectedBy))
			return false;
		if (this.incidentNumber != otherMessage.incidentNumber)
			return false;
		
		return true;
	}
	
	@Override
	public String getMessageType()
	{
		return MESSAGE_TYPE;
	}

}
