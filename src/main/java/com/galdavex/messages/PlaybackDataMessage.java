/*
 * Builds the outgoing playback-data message for one incident. The constructor stores an incident
 * number, three JSON arrays (profile, text and location messages), a closeout JSON object and a
 * Base64 picture string, and keeps the references it is given. toMessageObject then places each of
 * them under its key constant beside the type tag, so the keys below define the wire format that
 * receivers read.
 */
package com.galdavex.messages;

import com.galdavex.MessageType;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaybackDataMessage extends MessageType
{
    /**
     * Value written under MessageType.TYPE; receivers use it to tell this message apart from the
     * other message classes.
     */
    public static final String MESSAGE_TYPE = "playbackData";
    public static final String INCIDENT_NUMBER = "incidentNumber";
    public static final String PROFILE_MESSAGES = "profileMessages";
    public static final String TEXT_MESSAGES = "textMessages";
    public static final String LOCATION_MESSAGES = "locationMessages";
    public static final String CLOSEOUT_MESSAGE = "closeoutMessage";
    public static final String PROFILE_PICTURE = "profilePictureBase64";
    
    private int incidentNumber;
    private JSONArray profileMessages;
    private JSONArray textMessages;
    private JSONArray locationMessages;
    private JSONObject closeoutMessage;
    private String profilePictureBase64; 
    
    
    /**
     * No argument is checked, so any of the object arguments may be null.
     */
    public PlaybackDataMessage(int incidentNumber, JSONArray profileMessages, JSONArray textMessages,
                               JSONArray locationMessages, JSONObject closeoutMessage, String profilePictureBase64)
    {
        this.incidentNumber = incidentNumber;
        this.profileMessages = profileMessages;
        this.textMessages = textMessages;
        this.locationMessages = locationMessages;
        this.closeoutMessage = closeoutMessage;
        this.profilePictureBase64 = profilePictureBase64;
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
        
        // The type tag goes in first so the object is self-describing whatever the other fields
        // hold.
        msg.put(MessageType.TYPE, MESSAGE_TYPE);
        msg.put(INCIDENT_NUMBER, incidentNumber);
        msg.put(PROFILE_MESSAGES, profileMessages);
        msg.put(TEXT_MESSAGES, textMessages);
        msg.put(LOCATION_MESSAGES, locationMessages);
        msg.put(CLOSEOUT_MESSAGE, closeoutMessage);
        // With org.json, putting a null value removes the key, so a null picture string leaves the
        // key out of the message rather than sending a null.
        msg.put(PROFILE_PICTURE, profilePictureBase64);
        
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
        // Same constant that toMessageObject writes as the type, so the two cannot disagree.
        return(MESSAGE_TYPE);
    }
}
