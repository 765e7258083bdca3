/*
 * Represents a text message from a source to a destination, with an optional timestamp and client
 * type, converted to and from JSON tagged "text". The constructors chain, each adding one field to
 * the previous one. The JSON form is read by setValues and written by toMessageObject, which
 * leaves out the two optional fields while they are null.
 */
package com.galdavex.messages;

import com.galdavex.MessageType;

import java.sql.Timestamp;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class TextMessage extends MessageType {
    public static final String MESSAGE_TYPE = "text";
    public static final String SOURCE = "source";
    public static final String DESTINATION = "destination";
    public static final String MESSAGE = "message";
    public static final String TIMESTAMP = "timestamp";
    public static final String CLIENT_TYPE = "clientType";

    private String source;
    private String destination;
    private String message;
    private Timestamp timestamp;
    private String clientType;

    public TextMessage(String source, String destination, String message) {
        this.source = source;
        this.destination = destination;
        this.message = message;
        this.timestamp = null;
        this.clientType = null;
    }

    public TextMessage(String source, String destination, String message, Timestamp timestamp) {
        this(source, destination, message);
        this.timestamp = timestamp;
    }

    public TextMessage(String source, String destination, String message, Timestamp timestamp, String clientType) {
        this(source, destination, message, timestamp);
        this.clientType = clientType;
    }

    public TextMessage(JSONObject json) {
        setValues(json);
    }

    /**
     * Source, destination and message are required; getString throws when one is missing. A
     * timestamp is parsed by Timestamp.valueOf only when non-empty, so it stays null when absent.
     * clientType becomes an empty string when absent, so a parsed message later writes clientType
     * as "" instead of leaving it out.
     */
    @SneakyThrows
    public void setValues(JSONObject json) {
        this.source = json.getString(SOURCE);
        this.destination = json.getString(DESTINATION);
        this.message = json.getString(MESSAGE);
        String timestampString = json.optString(TIMESTAMP);
        if (timestampString.length() > 0 ) {
            this.timestamp = Timestamp.valueOf(timestampString);
        }
        this.clientType = json.optString(CLIENT_TYPE);
    }

    @SneakyThrows
    public JSONObject toMessageObject() {
        JSONObject textMessageObject = new JSONObject();
        textMessageObject.put(TYPE, MESSAGE_TYPE);
        textMessageObject.put(SOURCE, source);
        textMessageObject.put(DESTINATION, destination);
        textMessageObject.put(MESSAGE, message);
        // The Timestamp is stored as an object; when the JSON is written as text it goes through
        // toString, the format Timestamp.valueOf parses back in setValues.
        if (timestamp != null) {
            textMessageObject.put(TIMESTAMP, timestamp);
        }
        if (clientType != null) {
            textMessageObject.put(CLIENT_TYPE, clientType);
        }
        return textMessageObject;
    }

    public String getSource() {
        return source;
    }

    public String getDestination() {
        return destination;
    }

    public String getMessage() {
        return message;
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }

    public String getClientType() {
        return clientType;
    }

    /**
     * Compares only source, destination and message, ignoring timestamp and clientType; taking a
     * TextMessage, it overloads rather than overrides Object.equals.
     */
    public boolean equals(TextMessage otherTextMessage) {
        return source.equals(otherTextMessage.source) &&
                destination.equals(otherTextMessage.destination) &&
                message.equals(otherTextMessage.message);
    }

    @Override
    public String getMessageType() {
        return MESSAGE_TYPE;
    }
}
