package com.galdavex.messages;

import com.galdavex.MessageType;

import lombok.SneakyThrows;

import org.json.JSONObject;

/**
 * Ping message carrying the interval at which 'ping' messages are sent and the 
 * maximum number of allowable missed pings.
 */
public class PingMessage extends MessageType 
{
    /**
     * The message type value for type attribute of a ping message.
     */
    public static final String MESSAGE_TYPE = "ping";
    
    /**
     * The JSON attribute for the interval between ping messages.
     */
    public static final String SEND_INTERVAL = "sendInterval";
    
    /**
     * The JSON attribute for the maximum number of allowable missed ping messages.
     */
    public static final String MAX_MISSED_PINGS = "maxMissedPings";
    
    /**
     * The interval between ping messages, in milliseconds.
     */
    private int sendInterval_ms;
    
    /**
     * The maximum number of allowable missed ping messages.
     */
    private int maxMissedPings;
    
    /**
     * Constructor.
     * 
     * @param sendInterval_ms   reference to sendInterval_ms
     * @param maxMissedPings    reference to maxMissedPings
     */
    public PingMessage(int sendInterval_ms, int maxMissedPings)
    {
        // Values are stored as given, with no range check; zero or negative intervals pass through
        // unchanged.
        this.sendInterval_ms = sendInterval_ms;
        this.maxMissedPings = maxMissedPings;
    }
    
    /**
     * Constructor.
     * 
     * @param msg   instance of {@link JSONObject} object. It represents the message
     *              JSON object.
     */
    public PingMessage(JSONObject msg)
    {
        // Unlike the request messages, the type attribute is not checked here, so any object
        // carrying both keys builds a ping.
        setValues(msg);
    }
    
    /**
     * Sets the attributes from the message JSON object.
     * 
     * @param msg   the message JSON object.
     */
    @SneakyThrows
    public void setValues(JSONObject msg)
    {
        // getInt throws when either key is missing or not numeric; @SneakyThrows lets that checked
        // exception escape undeclared.
        sendInterval_ms = msg.getInt(SEND_INTERVAL);
        maxMissedPings = msg.getInt(MAX_MISSED_PINGS);
    }
    
    /**
     * Accessor for sendInterval_ms attribute.
     * 
     * @return  sendInterval_ms value.
     */
    public int getSendInterval()
    {
        return(sendInterval_ms);
    }
    
    /**
     * Modifier for sendInterval_ms attribute.
     * 
     * @param val   The new sendInterval_ms value.
     */
    public void setSendInterval(int val)
    {
        sendInterval_ms = val;
    }
    
    /**
     * Accessor for maxMissedPings attribute.
     * 
     * @return  maxMissedPings value.
     */
    public int getMaxMissedPings()
    {
        return(maxMissedPings);
    }
    
    /**
     * See {@link Object#equals(java.lang.Object)}.
     * 
     * @param obj   This object is equal to the specified object is the the 
     *              instance variables have the same value, false otherwise.
     * 
     * @return      See parameter obj.
     */
    @Override
    public boolean equals(Object obj)
    {
        boolean isEqual = false;
        
        // hashCode is not overridden alongside this.
        if (obj != null && getClass() == obj.getClass())
        {
            PingMessage msg = (PingMessage)obj;
            
            isEqual = ((getSendInterval() == msg.getSendInterval()) &&
                       (getMaxMissedPings() == msg.getMaxMissedPings()));
        }
        
        return(isEqual);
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
        
        // The type attribute is written first so a receiver can dispatch on it; the other keys
        // mirror the names read in setValues.
        msg.put(MessageType.TYPE, MESSAGE_TYPE);
        msg.put(SEND_INTERVAL, sendInterval_ms);
        msg.put(MAX_MISSED_PINGS, maxMissedPings);
        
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
