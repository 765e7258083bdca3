package com.galdavex.messages;

import com.galdavex.MessageType;

import lombok.SneakyThrows;

import org.json.JSONObject;

/**
 * Carries no payload; only the type attribute is sent.
 */
public class PlaybackEndMessage extends MessageType
{
    public static final String MESSAGE_TYPE = "playbackEnd";
    
    public PlaybackEndMessage()
    {
        
    }
    
    /**
     * Constructor.
     * 
     * @param msg   instance of {@link JSONObject} object. It represents the message
     *              JSON object.
     */
    public PlaybackEndMessage(JSONObject msg)
    {
        
    }
    
    /**
     * See {@link MessageType#toMessageObject()}.
     * 
     * @return                  See the link.
     */
    @Override
    @SneakyThrows
    public JSONObject toMessageObject()
    {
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
