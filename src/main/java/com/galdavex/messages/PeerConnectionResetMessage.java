/*
 * Holds a single peer ID and converts it to and from a JSON object, where it sits under the peerID
 * key next to the type.
 */
package com.galdavex.messages;

import com.galdavex.MessageType;

import org.json.JSONObject;

/**
 * Requests a reset of the peer connection with the given peer.
 * 
 */
public class PeerConnectionResetMessage extends MessageType {

	public static final String MESSAGE_TYPE = "peer_connection_reset";
	public static final String PEER_ID = "peerID";

	private String peerID;

	public PeerConnectionResetMessage(final String peerID) {
		this.peerID = peerID;
	}

	public PeerConnectionResetMessage(final JSONObject jsonObject) {
		setValues(jsonObject);
	}

	public void setValues(JSONObject jsonObject) {
		try {
			// The peerID key is required; without it the JSON library's exception passes out
			// unwrapped.
			this.peerID = jsonObject.getString(PEER_ID);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public String getPeerID() {
		return peerID;
	}

	public JSONObject toMessageObject() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(TYPE, MESSAGE_TYPE);
			jsonObject.put(PEER_ID, peerID);
			return jsonObject;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Overloads rather than overrides Object.equals, so it is chosen only where the argument's
	 * static type is PeerConnectionResetMessage, and it compares the IDs alone.
	 */
	public boolean equals(final PeerConnectionResetMessage peerConnectionResetMessage) {
		return this.peerID.equals(peerConnectionResetMessage.peerID);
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
