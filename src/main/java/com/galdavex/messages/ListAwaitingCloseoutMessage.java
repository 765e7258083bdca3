/*
 * Outgoing message only: it pairs a call count with a JSON array built by the caller, and writes
 * both under fixed keys next to the type.
 */
package com.galdavex.messages;

import com.galdavex.MessageType;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListAwaitingCloseoutMessage extends MessageType
{
    public static final String MESSAGE_TYPE = "listAwaitingCloseouts";
    public static final String TOTAL_CALLS = "totalCalls";
    public static final String LIST = "list";

    private JSONArray array;
    private int totalCalls;

    public ListAwaitingCloseoutMessage(final int totalCalls, final JSONArray array)
    {
        // totalCalls is stored as given; nothing ties it to the array's length.
        this.totalCalls = totalCalls;
        // The array is kept by reference, so changes the caller makes to it before toMessageObject
        // runs appear in the output.
        this.array = array;
    }

    @Override
    public JSONObject toMessageObject()
    {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(TYPE, MESSAGE_TYPE);
            jsonObject.put(TOTAL_CALLS, totalCalls);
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

    /** Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
