/*
 * Holds one console's state (connected and available flags, the IDs of the calls it holds, and a
 * first and last name) and converts it to and from a JSON object. The shorter constructors fill in
 * defaults and delegate to the full one, while the JSON constructor and setValues fill the fields
 * directly. Every path stores its own LinkedList copy of the call list, and getCallList hands out
 * another copy, so no outside list is ever the internal one.
 */
package com.galdavex.messages;

import com.galdavex.MessageType;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Status of a console: whether it is connected and available,
 * and which calls it currently holds.
 *
 */
public class ConsoleStatusMessage extends MessageType
{

    /**
     * JSON keys; MESSAGE_TYPE is written under the inherited TYPE key and is also returned by
     * getMessageType.
     */
    public static final String MESSAGE_TYPE = "consoleStatus";
    public static final String CONSOLE_ID = "consoleID";
    public static final String CONNECTED = "connected";
    public static final String AVAILABLE = "available";
    public static final String CALL_LIST = "callList";
    public static final String CONSOLE_FIRST_NAME = "consoleFirstName";
    public static final String CONSOLE_LAST_NAME = "consoleLastName";

    private boolean connected;
    private boolean available;
    private String consoleID;
    private List<String> callList;
    private String consoleFirstName;
    private String consoleLastName;

    public ConsoleStatusMessage(final String consoleId)
    {
        // Defaults to connected and available, with no calls and empty names.
        this(consoleId, true, true, null, "", "");
    }

    public ConsoleStatusMessage(final String consoleId, final boolean connected)
    {
        this(consoleId, connected, true, null, "", "");
    }

    public ConsoleStatusMessage(final String consoleId, final boolean connected,
                                final boolean available, final List<String> callList)
    {
        this(consoleId, connected, available, callList, "", "");
    }

    public ConsoleStatusMessage(final String consoleID, final boolean connected,
                                boolean available, List<String> callList,
                                String consoleFirstName, String consoleLastName) {
        this.consoleID = consoleID;
        this.connected = connected;
        this.available = available;
        // A null list becomes an empty one, so after this constructor callList is non-null for
        // canReceiveTransfer and equals.
        if (callList == null) {
            this.callList = new LinkedList<String>();
        }
        else {
            this.callList = new LinkedList<String>(callList);
        }
        this.consoleFirstName = consoleFirstName;
        this.consoleLastName = consoleLastName;
    }
    
    public ConsoleStatusMessage(JSONObject jsonObject)
    {
    	try {
	        // getString, getBoolean and getJSONArray require the ID, both flags and the call list,
	        // so a message missing any of them fails here; the names use optString and become
	        // empty strings when absent.
	        this.consoleID = jsonObject.getString(CONSOLE_ID);
	        this.connected = jsonObject.getBoolean(CONNECTED);
	        this.available = jsonObject.getBoolean(AVAILABLE);
	        JSONArray array = jsonObject.getJSONArray(CALL_LIST);
	        this.callList = new LinkedList<String>();
	        for (int i = 0; i < array.length(); i++) {
	        	this.callList.add(array.getString(i));
	        }
	        this.consoleFirstName = jsonObject.optString(CONSOLE_FIRST_NAME);
	        this.consoleLastName = jsonObject.optString(CONSOLE_LAST_NAME);
    	} catch (Throwable t) {
    		throw sneakyThrow(t);
    	}
    }

    public ConsoleStatusMessage(final ConsoleStatusMessage consoleStatus)
    {
        this.setValues(consoleStatus);
    }

    public void setValues(final ConsoleStatusMessage consoleStatus)
    {
        this.consoleID = consoleStatus.getConsoleID();
        this.connected = consoleStatus.getConnected();
        this.available = consoleStatus.getAvailable();
        // Reads the source's field directly rather than through getCallList, which would make a
        // second copy.
        this.callList = new LinkedList<String>(consoleStatus.callList);
        this.consoleFirstName = consoleStatus.getConsoleFirstName();
        this.consoleLastName = consoleStatus.getConsoleLastName();
    }

    @Override
    public JSONObject toMessageObject()
    {
    	try {
	        JSONObject jsonObject = new JSONObject();
	        jsonObject.put(TYPE, MESSAGE_TYPE);
	        jsonObject.put(CONSOLE_ID, consoleID);
	        jsonObject.put(CONNECTED, connected);
	        jsonObject.put(AVAILABLE, available);
	        // A List is put as a collection and comes out as a JSON array of IDs, the form the
	        // JSON constructor reads back with getJSONArray.
	        jsonObject.put(CALL_LIST, callList);
	        jsonObject.put(CONSOLE_FIRST_NAME, consoleFirstName);
	        jsonObject.put(CONSOLE_LAST_NAME, consoleLastName);
	        return jsonObject;
    	} catch (Throwable t) {
    		throw sneakyThrow(t);
    	}
    }

    public boolean canReceiveTransfer() {
        // True only when connected, available and holding no calls; for example, connected and
        // available but holding one call ID gives false.
        return connected && available && callList.size() == 0;
    }
    
    public String getConsoleID()
    {
        return consoleID;
    }

    public boolean getConnected()
    {
        return connected;
    }

    public boolean getAvailable()
    {
        return available;
    }

    public List<String> getCallList()
    {
        return new LinkedList<String>(callList);
    }

    public String getConsoleFirstName() {
        return consoleFirstName;
    }

    public String getConsoleLastName() {
        return consoleLastName;
    }

    public boolean equals(final Object object)
    {
        boolean equality = false;

        // The exact class test means a subclass instance never equals a ConsoleStatusMessage, even
        // when the fields match.
        if(object.getClass() == this.getClass())
        {
            final ConsoleStatusMessage consoleStatus = (ConsoleStatusMessage)object;

            // Compares every field, and the call lists must hold the same IDs in the same order,
            // so [a, b] and [b, a] are unequal.
            if((this.consoleID.equals(consoleStatus.consoleID))
                    && (this.connected == consoleStatus.connected)
                    && (this.available == consoleStatus.available)
                    && (this.callList.equals(consoleStatus.callList))
                    && (this.consoleFirstName.equals(consoleStatus.consoleFirstName))
                    && (this.consoleLastName.equals(consoleStatus.consoleLastName)))
            {
                equality = true;
            }
        }
        return equality;
    }
    
    @Override
    public String getMessageType()
    {
    	return MESSAGE_TYPE;
    }

    /** Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type variable is erased and never checked, so the original throwable
        // propagates unchanged; the RuntimeException return type only lets call sites write throw
        // sneakyThrow(t).
        throw (T) thrown;
    }
}
