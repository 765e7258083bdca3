/*
 * Wraps one SDP string as an "answer" message, built either directly or from JSON, and written
 * back out by toMessageObject.
 */
package com.galdavex.messages;

import com.galdavex.MessageType;

import org.json.JSONObject;

public class AnswerSDPMessage extends MessageType {
	public static final String MESSAGE_TYPE = "answer";
	
	public static final String SDP = "sdp";

	private String sdp;

	public AnswerSDPMessage(String sdp) {
		this.sdp = sdp;
	}

	public AnswerSDPMessage(JSONObject json) {
		// The sdp key is required; getString throws a JSONException if it is missing.
		sdp = json.getString(SDP);
	}

	public String getSDP() {
		return sdp;
	}

	public JSONObject toMessageObject() {
		JSONObject json = new JSONObject();
		json.put(TYPE, MESSAGE_TYPE);
		json.put(SDP, sdp);
		return json;
	}

	@Override
	public String getMessageType() {
		return MESSAGE_TYPE;
	}

}
