package com.galdavex.messages;

import com.galdavex.MessageType;

import lombok.SneakyThrows;

import org.json.JSONObject;

/**
 * Gives the client a URL and token for fetching an incident's media.
 */
public class PlaybackMediaTokenMessage extends MessageType
{
    public static final String MESSAGE_TYPE = "playbackMediaToken";
    public static final String URL = "url";
    public static final String TOKEN = "token";
    public static final String INCIDENT_NUMBER = "incidentNumber";
    
    private String url;
    private String token;
    private int incidentNumber;
    
    public PlaybackMediaTokenMessage(String url, String token, int incidentNumber)
    {
        this.url = url;
        this.token = token;
        this.incidentNumber = incidentNumber;
    }
    
    /**
     * Constructor.
     * 
     * @param msg   instance of {@link JSONObject} object. It represents the message
     *              JSON object.
     */
    @SneakyThrows
    public PlaybackMediaTokenMessage(JSONObject msg)
    {
        // Rejects any type other than "playbackMediaToken" with IllegalArgumentException.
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
        // All three keys are required; getString and getInt throw when one is missing, and the
        // fields already read stay set.
        url = msg.getString(URL);
        token = msg.getString(TOKEN);
        incidentNumber = msg.getInt(INCIDENT_NUMBER);
    }
    
    /**
     * Accessor for url attribute.
     * 
     * @return  url value.
     */
    public String getURL()
    {
        return(url);
    }
    
    /**
     * Accessor for token attribute.
     * 
     * @return  token value.
     */
    public String getToken()
    {
        return(token);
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
        // A null url or token removes that key from the output, and the JSON constructor would
        // then reject the message.
        msg.put(URL, url);
        msg.put(TOKEN, token);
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
