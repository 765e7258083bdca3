/*
 * Wraps a single caller ID in a JSON message tagged "transferDecline"; the JSON constructor needs
 * the callerID key, and toMessageObject writes it back under the same key.
 */
package com.galdavex.messages;

import com.galdavex.MessageType;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class TransferDeclineMessage extends MessageType {
    public static final String MESSAGE_TYPE = "transferDecline";

    public static final String CALLER_ID = "callerID";

    private String callerID;

    public TransferDeclineMessage(String callerID) {
        this.callerID = callerID;
    }

    @SneakyThrows
    public TransferDeclineMessage(JSONObject json) {
        this.callerID = json.getString(CALLER_ID);
    }

    public String getCallerID() {
        return callerID;
    }

    @SneakyThrows
    public JSONObject toMessageObject() {
        JSONObject transferDeclineMessageObject = new JSONObject();
        transferDeclineMessageObject.put(TYPE, MESSAGE_TYPE);
        transferDeclineMessageObject.put(CALLER_ID, callerID);
        return transferDeclineMessageObject;
    }

    /**
     * Equal when the caller IDs match; this overloads equals for this type only.
     */
    public boolean equals(TransferDeclineMessage otherTransferDeclineMessage) {
        return callerID.equals(otherTransferDeclineMessage.callerID);
    }

    @Override
    public String getMessageType() {
        return MESSAGE_TYPE;
    }
}
