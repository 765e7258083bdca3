/*
 * Carries an error text and writes it as a JSON object with the type and the text; it has no JSON
 * constructor, so it is only built from a string.
 */
package com.galdavex.messages;

import com.galdavex.MessageType;

import org.json.JSONObject;

/**
 * Carries an error text.
 *
 */
public class ErrorMessage extends MessageType
{

    /**
     * Value stored under the inherited TYPE key to name this message kind.
     */
    public static final String MESSAGE_TYPE = "error";

    public static final String ERROR_TEXT = "errorText";

    private String errorText;

    public ErrorMessage(final String errorText)
    {
        this.errorText = errorText;
    }

    @Override
    public JSONObject toMessageObject()
    {
    	try {
	        JSONObject jsonObject = new JSONObject();
	        jsonObject.put(TYPE, MESSAGE_TYPE);
	        jsonObject.put(ERROR_TEXT, errorText);
	        return jsonObject;
    	} catch (Throwable t) {
    		throw sneakyThrow(t);
    	}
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
