/*
 * Defines the pong message, which carries only its type tag: toMessageObject returns an object
 * holding just "pong" under MessageType.TYPE, and getMessageType returns that same string.
 */
package com.galdavex.messages;

import com.galdavex.MessageType;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class PongMessage extends MessageType
{
    public static final String MESSAGE_TYPE = "pong";
    
    /**
     * See {@link MessageType#toMessageObject()}.
     * 
     * @return                  See the link.
     */
    @Override
    @SneakyThrows
    public JSONObject toMessageObject()
    {
        // A new object is built on each call, so callers can modify it freely.
        JSONObject msg = new JSONObject();
        
        msg.put(MessageType.TYPE, MESSAGE_TYPE);
        
        return(msg);
    }
    
    /**
     * See {@link MessageType#getMessageType()}.
     * 
     * @return  MESSAGE_TYPE.
     */
    @Override
    public String getMessageType()
    {
        return(MESSAGE_TYPE);
    }
}
