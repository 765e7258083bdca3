/*
 * Keeps ICE servers in their JSON form inside one JSONArray, the state every method shares. Adding
 * converts each ICEServer to JSON, and reading builds new ICEServer objects from the stored
 * entries, so reads never return stored objects. toMessageObject places the array under the list
 * key, the same key the JSON constructor reads.
 */
package com.galdavex.messages;

import com.galdavex.ICEServer;
import com.galdavex.MessageType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ICEServersListMessage extends MessageType {
	public static final String MESSAGE_TYPE ="ICEServers";
	
	public static final String LIST = "list";
	
	private JSONArray array;
	
	public ICEServersListMessage() {
		this.array = new JSONArray();
	}
	
	public ICEServersListMessage(JSONObject jsonObject) {
		try {
			// The list key must hold an array; otherwise the JSON error propagates unwrapped.
			this.array = jsonObject.getJSONArray(LIST);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	public ICEServersListMessage(List<ICEServer> list) {
		this.array = new JSONArray();
		for (ICEServer iceServer : list) {
			this.array.put(iceServer.toJSON());
		}
	}
	
	public void addIceServer(String url, String username, String password) {
		addIceServer(new ICEServer(url, username, password));
	}
	
	public void addIceServer(ICEServer iceServer) {
		JSONObject iceServerJSON = iceServer.toJSON();
		array.put(iceServerJSON);
	}
	
	public ICEServer getICEServer(int index) {
		try {
			// An index outside the array raises the JSON library's exception, rethrown unwrapped.
			return new ICEServer(array.getJSONObject(index));
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	public List<ICEServer> getICEServers() {
		try {
			int size = array.length();
			// Presizing to the array length avoids growth while the list is filled.
			List<ICEServer> list = new ArrayList<ICEServer>(size);
			for (int i = 0; i < size; i++) {
				list.add(new ICEServer(array.getJSONObject(i)));
			}
			return list;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	@Override
	public JSONObject toMessageObject() {
		try {
	        JSONObject jsonObject = new JSONObject();
	        jsonObject.put(TYPE, MESSAGE_TYPE);
	        jsonObject.put(LIST, array);
	        return jsonObject;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	@Override
	public String getMessageType() {
		return MESSAGE_TYPE;
	}

	@Override
	public boolean equals(Object object) {
		if (object instanceof ICEServersListMessage) {
			ICEServersListMessage iceListMsg = (ICEServersListMessage)object;
			// Compares the rebuilt server lists in order, element by element with
			// ICEServer.equals; both sides are rebuilt on every call.
			return getICEServers().equals(iceListMsg.getICEServers());
		}
		return false;
	}

	/** Rethrows any throwable without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
