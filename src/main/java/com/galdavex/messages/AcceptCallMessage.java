/*
 * Carries the caller ID of a call being accepted, and converts that one field to and from a JSON
 * object tagged with the "acceptCall" type.
 */
package com.galdavex.messages;

import com.galdavex.MessageType;

import org.json.JSONObject;

public class AcceptCallMessage extends MessageType
{
	public static final String MESSAGE_TYPE = "acceptCall";
	
	public static final String CALLER_ID = "callerID";

	private String callerID;

	public AcceptCallMessage(JSONObject json)
	{
		super();
		setValues(json);
	}
	
	public AcceptCallMessage(String callerID)
	{
		super();
		this.callerID = callerID;
	}

	public void setValues(JSONObject json)
	{
		// getString throws a JSONException when the callerID key is absent or is not a string, so
		// a malformed message fails in the constructor.
		callerID = json.getString(CALLER_ID);
	}

	public String getCallerID()
	{
		return callerID;
	}

	public JSONObject toMessageObject() {
		JSONObject json = new JSONObject();
		json.put(TYPE, MESSAGE_TYPE);
		json.put(CALLER_ID, callerID);
		return json;
	}

	public boolean equals(AcceptCallMessage otherMessage) {
        if (!this.callerID.equals(otherMessage.callerID))
            return false;

        return true;
    }

	@Override
	public String getMessageType()
	{
		return MESSAGE_TYPE;
	}

}
