/*
 * Carries one availability flag as an "availability" JSON message, read from or written to a
 * single boolean key.
 */
package com.galdavex.messages;

import com.galdavex.MessageType;

import org.json.JSONObject;

public class AvailabilityMessage extends MessageType {
	public static final String MESSAGE_TYPE = "availability";
	
	public static final String AVAILABLE = "available";

	private boolean available;
	
	public AvailabilityMessage(boolean available) {
	    this.available = available;
	}

	public AvailabilityMessage(JSONObject json) {
		setValues(json);
	}

	public boolean isAvailable() {
		return available;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}
	
	public void setValues(JSONObject json) {
		// optBoolean yields false when the key is missing, so an empty object reads as
		// unavailable.
		available = json.optBoolean(AVAILABLE);
	}

	public JSONObject toMessageObject() {
		JSONObject json = new JSONObject();
		json.put(TYPE, MESSAGE_TYPE);
		json.put(AVAILABLE, available);
		return json;
	}

	/**
	 * Compares only the flag; this overload is chosen only when the argument's static type is
	 * AvailabilityMessage, and other argument types go to equals(Object).
	 */
	public boolean equals(AvailabilityMessage otherMessage) {
        if (this.available != otherMessage.available)
            return false;

        return true;
    }

	@Override
	public String getMessageType() {
		return MESSAGE_TYPE;
	}

}
