/*
 * Wraps an SDP offer string, read from or written to a JSON object under the sdp key next to the
 * type.
 */
package com.galdavex.messages;

import com.galdavex.MessageType;

import org.json.JSONObject;

/**
 * Carries an SDP offer.
 *
 */
public class OfferSDPMessage extends MessageType
{

    /**
     * Type value this message is written with and reports from getMessageType.
     */
    public static final String MESSAGE_TYPE = "offer";
    public static final String SDP = "sdp";
    
    private String sdp;

    public OfferSDPMessage(final String sdp)
    {
        this.sdp = sdp;
    }
    
    public OfferSDPMessage(final JSONObject jsonObject)
    {
    	try {
        // The sdp key is required; a missing key raises the JSON library's exception, rethrown
        // unwrapped.
        this.sdp = jsonObject.getString(SDP);
    	} catch (Throwable t) {
    		throw sneakyThrow(t);
    	}
    }

    public String getSDP()
    {
        return sdp;
    }

    @Override
    public JSONObject toMessageObject()
    {
    	try {
	        JSONObject jsonObject = new JSONObject();
	        jsonObject.put(TYPE, MESSAGE_TYPE);
	        jsonObject.put(SDP, sdp);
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
