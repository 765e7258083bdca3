package com.galdavex.messages;

import com.galdavex.MessageType;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class PlaybackMediaRequestMessage extends MessageType
{
    public static final String MESSAGE_TYPE = "playbackMediaRequest";
    public static final String INCIDENT_NUMBER = "incidentNumber";
    
    private int incidentNumber;
    
    public PlaybackMediaRequestMessage(int incidentNumber)
    {
        this.incidentNumber = incidentNumber;
    }
    
    /**
     * Constructor.
     * 
     * @param msg   instance of {@link JSONObject} object. It represents the message
     *              JSON object.
     */
    @SneakyThrows
    public PlaybackMediaRequestMessage(JSONObject msg)
    {
        // Only objects typed "playbackMediaRequest" are accepted; a missing type key throws from
        // getString.
        if (MESSAGE_TYPE.equals(msg.getString(MessageType.TYPE)))
        {
            setValues(msg);
        }
        else
        {
            throw new IllegalArgumentException();
        }
    }
    
    /**
     * Sets the attributes from the message JSON object.
     * 
     * @param msg   the message JSON object.
     */
    @SneakyThrows
    public void setValues(JSONObject msg)
    {
        // A missing or non-numeric incident number throws through @SneakyThrows.
        incidentNumber = msg.getInt(INCIDENT_NUMBER);
    }
    
    /**
     * Accessor for incidentNumber attribute.
     * 
     * @return  incidentNumber value.
     */
    public int getIncidentNumber()
    {
        return(incidentNumber);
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
        msg.put(INCIDENT_NUMBER, incidentNumber);
        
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
