/*
 * Holds one ICE candidate string with its media line index and media ID, and converts it to and
 * from a JSON object that uses the same three keys. setValues fills the fields from JSON and also
 * backs the JSON constructor, so a parsed message and a refilled one go through the same reads.
 */
package com.galdavex.messages;

import com.galdavex.MessageType;

import org.json.JSONObject;

/**
 * Carries an ICE candidate as part of the setup
 * for a peer to peer connection.
 *
 */
public class IceCandidateMessage extends MessageType
{

    public static final String MESSAGE_TYPE = "iceCandidate";
    public static final String CANDIDATE = "candidate";
    public static final String SDP_M_LINE_INDEX = "sdpMLineIndex";
    public static final String SDP_MID = "sdpMid";

    private String candidate;
    private int sdpMLineIndex;
    private String sdpMid;

    public IceCandidateMessage(final String candidate, final int sdpMLineIndex, final String sdpMid)
    {
        this.candidate = candidate;
        this.sdpMLineIndex = sdpMLineIndex;
        this.sdpMid = sdpMid;
    }
    
    public IceCandidateMessage(final JSONObject jsonObject)
    {
    	setValues(jsonObject);
    }

    public void setValues(JSONObject jsonObject)
    {
    	try {
	    	this.candidate = jsonObject.getString(CANDIDATE);
	    	// All three keys are required; getInt throws if the index is missing or cannot be read
	    	// as an int, and the error passes out unwrapped.
	    	this.sdpMLineIndex = jsonObject.getInt(SDP_M_LINE_INDEX);
	    	this.sdpMid = jsonObject.getString(SDP_MID);
    	} catch (Throwable t) {
    		throw sneakyThrow(t);
    	}
    }
    
    public String getIceCandidate()
    {
        return candidate;
    }

    public int getSDPMLineIndex()
    {
        return sdpMLineIndex;
    }

    public String getSDPMid()
    {
        return sdpMid;
    }

    @Override
    public boolean equals(final Object object)
    {
        boolean equality = false;
        // The null check and the exact class test make null and subclass instances compare unequal
        // instead of throwing.
        if(object != null && object.getClass() == this.getClass())
        {
            try
            {
                final IceCandidateMessage iceMessage = (IceCandidateMessage)object;

                // A null candidate or sdpMid on this side throws NullPointerException, which the
                // catch turns into false.
                if((this.candidate.equals(iceMessage.candidate))
                        && (this.sdpMLineIndex == iceMessage.sdpMLineIndex)
                        && (this.sdpMid.equals(iceMessage.sdpMid)))
                {
                    equality = true;
                }
            }
            catch(final Exception exception)
            {
                equality = false;
            }
        }
        return equality;
    }
    
    @Override
    public JSONObject toMessageObject()
    {
    	try {
	        JSONObject jsonObject = new JSONObject();
	        jsonObject.put(TYPE, MESSAGE_TYPE);
	        jsonObject.put(CANDIDATE, candidate);
	        // The key order in the output has no meaning, because the reader looks up each value
	        // by key.
	        jsonObject.put(SDP_MID, sdpMid);
	        jsonObject.put(SDP_M_LINE_INDEX, sdpMLineIndex);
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
