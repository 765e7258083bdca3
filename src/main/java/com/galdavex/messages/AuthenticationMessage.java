/*
 * Holds a user's login result and permission flags, and moves them between fields and an
 * "authenticate" JSON object. Each JSON key maps to one field through a constant of the same name.
 * setValues and toMessageObject use the same keys, so a message written by one side can be read
 * back by the other.
 */
package com.galdavex.messages;

import com.galdavex.MessageType;

import org.json.JSONObject;

public class AuthenticationMessage extends MessageType {
	public static final String MESSAGE_TYPE = "authenticate";
	
	public static final String USERNAME = "username";
	/**
	 * Key for whether login succeeded; setValues reads the permission keys below as separate
	 * flags, independent of this one.
	 */
	public static final String AUTHENTICATED = "authenticated";
	public static final String PERMISSION_CONSOLE = "permissionConsole";
	public static final String PERMISSION_RESPONDER = "permissionResponder";
	public static final String PERMISSION_MONITOR = "permissionMonitor";
	public static final String PERMISSION_ADMIN = "permissionAdmin";
	public static final String USE_BROWSER_AUDIO = "useBrowserAudio";

	private String username;
	private boolean authenticated;
	private boolean permissionConsole;
	private boolean permissionResponder;
	private boolean permissionMonitor;
	private boolean permissionAdmin;
	private boolean useBrowserAudio;
	
	/**
	 * Only the authenticated flag is set; username stays null and every other flag stays false
	 * until the setters are called.
	 */
	public AuthenticationMessage(boolean authenticated) {
	    this.authenticated = authenticated;
	}

	public AuthenticationMessage(JSONObject json) {
		setValues(json);
	}

	/**
	 * Every key is optional: a missing string reads as an empty string and a missing flag as
	 * false, so a partial object does not throw here.
	 */
	public void setValues(JSONObject json) {
		username = json.optString(USERNAME);
		authenticated = json.optBoolean(AUTHENTICATED);
		permissionConsole = json.optBoolean(PERMISSION_CONSOLE);
		permissionResponder = json.optBoolean(PERMISSION_RESPONDER);
		permissionMonitor = json.optBoolean(PERMISSION_MONITOR);
		permissionAdmin = json.optBoolean(PERMISSION_ADMIN);
		useBrowserAudio = json.optBoolean(USE_BROWSER_AUDIO);
	}

	public void setUsername(String username) {
		this.username = username;
	}
	
	public String getUsername() {
		return username;
	}

	public void setAuthenticated(boolean authenticated) {
		this.authenticated = authenticated;
	}
	
	public boolean getAuthenticated() {
		return authenticated;
	}

	public boolean getPermissionConsole() {
		return permissionConsole;
	}

	public void setPermissionConsole(boolean permissionConsole) {
		this.permissionConsole = permissionConsole;
	}

	public boolean getPermissionResponder() {
		return permissionResponder;
	}

	public void setPermissionResponder(boolean permissionResponder) {
		this.permissionResponder = permissionResponder;
	}

	public boolean getPermissionMonitor() {
		return permissionMonitor;
	}

	public void setPermissionMonitor(boolean permissionMonitor) {
		this.permissionMonitor = permissionMonitor;
	}

	public boolean getPermissionAdmin() {
		return permissionAdmin;
	}

	public void setPermissionAdmin(boolean permissionAdmin) {
		this.permissionAdmin = permissionAdmin;
	}

	public boolean getUseBrowserAudio()
	{
		return useBrowserAudio;
	}

	public void setUseBrowserAudio(boolean useBrowserAudio)
	{
		this.useBrowserAudio = useBrowserAudio;
	}

	public JSONObject toMessageObject() {
		JSONObject json = new JSONObject();
		json.put(TYPE, MESSAGE_TYPE);
		// With org.json, putting a null value removes the key, so a null username is left out and
		// reads back as an empty string.
		json.put(USERNAME, username);
		json.put(AUTHENTICATED, authenticated);
		json.put(PERMISSION_CONSOLE, permissionConsole);
		json.put(PERMISSION_RESPONDER, permissionResponder);
		json.put(PERMISSION_MONITOR, permissionMonitor);
		json.put(PERMISSION_ADMIN, permissionAdmin);
		json.put(USE_BROWSER_AUDIO, useBrowserAudio);
		return json;
	}

	@Override
	public String getMessageType() {
		return MESSAGE_TYPE;
	}

}
