/*
 * Carries a client's connection request (its client type, its ID and an optional password, nonce
 * and version) as a "connect" JSON object.
 */
package com.galdavex.messages;

import com.galdavex.ClientType;
import com.galdavex.MessageType;

import org.json.JSONObject;

public class ConnectMessage extends MessageType {
	public static final String MESSAGE_TYPE = "connect";
	
	public static final String CLIENT_TYPE = "clientType";
	public static final String ID = "id";
	public static final String PASSWORD = "password";
	public static final String NONCE = "nonce";
	public static final String VERSION = "version";

	private ClientType clientType;
	private String id;
	private String password;
	private String nonce;
	private String version;
	
	/**
	 * Stores the arguments as given; a null password, nonce or version is then left out of the
	 * JSON, because org.json's put removes a key given null.
	 */
	public ConnectMessage(ClientType clientType, String id, String password, String nonce, String version) {
	    this.clientType = clientType;
	    this.id = id;
	    this.password = password;
	    this.nonce = nonce; 
	    this.version = version;
	}

	public ConnectMessage(JSONObject json) {
		setValues(json);
	}

	public void setValues(JSONObject json) {
	    // ClientType.valueOf requires the string to match a constant's name exactly, otherwise it
	    // throws an IllegalArgumentException.
	    clientType = ClientType.valueOf(json.getString(CLIENT_TYPE));
		// The ID is required; password, nonce and version become empty strings when their keys are
		// absent.
		id = json.getString(ID);
		password = json.optString(PASSWORD);
		nonce = json.optString(NONCE);
		version = json.optString(VERSION);
	}

	public ClientType getClientType() {
		return clientType;
	}

	public String getID() {
		return id;
	}

	public String getPassword() {
		return password;
	}

	public String getNonce() {
		return nonce;
	}

	public String getVersion() {
		return version;
	}

	public JSONObject toMessageObject() {
		JSONObject json = new JSONObject();
		json.put(TYPE, MESSAGE_TYPE);
		json.put(CLIENT_TYPE, clientType);
		json.put(ID, id);
		json.put(PASSWORD, password);
		json.put(NONCE, nonce);
		json.put(VERSION, version);
		return json;
	}

	@Override
	public String getMessageType() {
		return MESSAGE_TYPE;
	}

}
