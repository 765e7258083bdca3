package com.galdavex;

import org.json.JSONObject;

public abstract class MessageType {
	/**
	 * JSON key for the message type; not final, so assignable.
	 */
	public static String TYPE = "type";

	/**
	 * Type decription of the message.
	 */
	public abstract String getMessageType();

	/**
	 * Returns the JSON object for the message.
	 */
	public abstract JSONObject toMessageObject();

	@Override
	public String toString() {
		// Same text as toMessage, so logging shows the wire form.
		return toMessageObject().toString();
	}

	public String toMessage() {
		return toMessageObject().toString();
	}
}
