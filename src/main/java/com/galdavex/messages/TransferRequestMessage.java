/*
 * Pairs a caller ID with a transfer string and converts them to and from JSON tagged
 * "transferRequest". The JSON constructor delegates to setValues, which needs both keys.
 * toMessageObject writes both back under the same names, so a parsed message round-trips
 * unchanged.
 */
package com.galdavex.messages;

import com.galdavex.MessageType;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class TransferRequestMessage extends MessageType {
    public static final String MESSAGE_TYPE = "transferRequest";

    public static final String CALLER_ID = "callerID";
    public static final String TRANSFER = "transfer";

    private String callerID;
    private String transfer;

    public TransferRequestMessage(String callerID, String transfer) {
        this.callerID = callerID;
        this.transfer = transfer;
    }

    public TransferRequestMessage(JSONObject json) {
        setValues(json);
    }

    @SneakyThrows
    public void setValues(JSONObject json) {
        this.callerID = json.getString(CALLER_ID);
        this.transfer = json.getString(TRANSFER);
    }

    public String getCallerID() {
        return callerID;
    }

    public String getTransfer() {
        return transfer;
    }

    @SneakyThrows
    public JSONObject toMessageObject() {
        JSONObject transferRequestMessageObject = new JSONObject();
        transferRequestMessageObject.put(TYPE, MESSAGE_TYPE);
        transferRequestMessageObject.put(CALLER_ID, callerID);
        transferRequestMessageObject.put(TRANSFER, transfer);
        return transferRequestMessageObject;
    }

    /**
     * Equal only when both the caller ID and the transfer string match.
     */
    public boolean equals(TransferRequestMessage otherTransferRequestMessage) {
        return callerID.equals(otherTransferRequestMessage.callerID) &&
                transfer.equals(otherTransferRequestMessage.transfer);
    }

    @Override
    public String getMessageType() {
        return MESSAGE_TYPE;
    }
}
