/*
 * Wraps the caller ID of an ending call; it is built directly or read from a JSON object, and
 * written back as a JSON object holding the type and that ID.
 */
package com.galdavex.messages;

import com.galdavex.MessageType;

import org.json.JSONObject;

/**
 * Indicates that the call of the given caller is ending.
 *
 */
public class EndCallMessage extends MessageType
{

    public static final String MESSAGE_TYPE = "endCall";

    public static final String CALLER_ID = "callerID";

    private String callerID;

    public EndCallMessage(final String callerID)
    {
        this.callerID = callerID;
    }
    
    public EndCallMessage(JSONObject jsonObject)
    {
    	setValues(jsonObject);
    }
    
    public void setValues(JSONObject jsonObject)
    {
    	try {
    		// callerID is required; a missing key raises the JSON library's exception, which
    		// passes out unwrapped.
    		this.callerID = jsonObject.getString(CALLER_ID);
    	} catch (Throwable t) {
    		throw sneakyThrow(t);
    	}
    }

    public String getCallerID()
    {
        return callerID;
    }

    @Override
    public JSONObject toMessageObject()
    {
    	try {
	        JSONObject jsonObject = new JSONObject();
	        jsonObject.put(TYPE, MESSAGE_TYPE);
	        jsonObject.put(CALLER_ID, callerID);
	        return jsonObject;
    	} catch (Throwable t) {
    		throw sneakyThrow(t);
    	}
    }

    /**
     * Overloads rather than overrides Object.equals, so it is chosen only where the argument's
     * static type is EndCallMessage; a call through an Object reference does not reach it.
     */
    public boolean equals(EndCallMessage endCallMessage)
    {
        return this.callerID.equals(endCallMessage.callerID);
    }
    
	@Override
	public String getMessageType() {
		return MESSAGE_TYPE;
	}

	/** Rethrows any throwable without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
