/*
 * Builds the reply to an incident-list request: a total count plus one JSON array of entries,
 * serialized by toMessageObject under the TOTAL_CALLS and LIST keys beside the type tag.
 */
package com.galdavex.messages;

import com.galdavex.MessageType;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaybackListMessage extends MessageType
{
    /**
     * The wire tag is "incidentList", not derived from the class name; receivers match on this
     * string.
     */
    public static final String MESSAGE_TYPE = "incidentList";
    public static final String TOTAL_CALLS = "totalCalls";
    public static final String LIST = "list";
    
    private int totalCalls;
    private JSONArray array;
    
    /**
     * totalCalls is stored separately from the array, so it can exceed the array's length when
     * only one page is sent.
     */
    public PlaybackListMessage(int totalCalls, JSONArray array)
    {
        this.totalCalls = totalCalls;
        this.array = array;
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
        msg.put(TOTAL_CALLS, totalCalls);
        // The array is stored exactly as it was passed to the constructor.
        msg.put(LIST, array);
        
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
