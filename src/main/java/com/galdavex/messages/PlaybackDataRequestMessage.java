package com.galdavex.messages;

import com.galdavex.MessageType;

import lombok.SneakyThrows;

import org.json.JSONObject;

/**
 * Request for the playback data of one incident, identified by its number.
 */
public class PlaybackDataRequestMessage extends MessageType
{
    public static final String MESSAGE_TYPE = "playbackDataRequest";
    public static final String INCIDENT_NUMBER = "incidentNumber";
    
    private int incidentNumber;
    
    public PlaybackDataRequestMessage(int incidentNumber)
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
    public PlaybackDataRequestMessage(JSONObject msg)
    {
        // getString throws when the type key is absent; a present but different type raises
        // IllegalArgumentException, so only "playbackDataRequest" objects are accepted.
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
