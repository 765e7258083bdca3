/*
 * Carries no data beyond its type tag: both constructors leave the object empty, and
 * toMessageObject emits only "requestICEServers" under TYPE.
 */
package com.galdavex.messages;

import com.galdavex.MessageType;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class RequestICEServersListMessage extends MessageType {
    public static final String MESSAGE_TYPE = "requestICEServers";

    public RequestICEServersListMessage() {
    }

    /**
     * Ignores json, since there is no field to read.
     */
    public RequestICEServersListMessage(JSONObject json) {
    }

    @SneakyThrows
    public JSONObject toMessageObject() {
        JSONObject requestICEServersListMessageObject = new JSONObject();
        requestICEServersListMessageObject.put(TYPE, MESSAGE_TYPE);
        return requestICEServersListMessageObject;
    }

    @Override
    public String getMessageType() {
        return MESSAGE_TYPE;
    }
}
