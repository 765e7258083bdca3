/*
 * Holds a position (latitude and longitude, with optional horizontal accuracy, altitude, vertical
 * accuracy, annotation and timestamp) plus an ID, and converts it to and from JSON. Each numeric
 * constructor delegates down to the eight-argument one, which calls the range-checking setValues;
 * the string and JSON constructors use the JSON setValues instead. NaN marks an unset number
 * throughout: the constructors default to it, the writer leaves NaN fields out, and the reader
 * turns a missing key back into NaN, so unset values survive a round trip.
 */
package com.galdavex.messages;

import com.galdavex.MessageType;

import java.sql.Timestamp;

import org.json.JSONObject;

/**
 * Carries a location: latitude and longitude, with optional
 * accuracy, altitude, annotation and timestamp.
 *
 */
public class LocationMessage extends MessageType
{
    public static final String MESSAGE_TYPE = "location";
    public static final String ID = "id";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String HORIZONTAL_ACCURACY = "horizontalAccuracy";
    public static final String ALTITUDE = "altitude";
    public static final String VERTICAL_ACCURACY = "verticalAccuracy";
    public static final String ANNOTATION = "annotation";
    public static final String TIMESTAMP = "timestamp";

    /**
     * Inclusive bounds for the range checks in the numeric setValues, so exactly -90 or 180 is
     * accepted.
     */
    public static final double MINIMUM_LATITUDE = -90.0;
    public static final double MAXIMUM_LATITUDE = 90.0;
    public static final double MINIMUM_LONGITUDE = -180.0;
    /**
     * Marker for an unset number; NaN never equals itself, so test for it with Double.isNaN rather
     * than ==.
     */
    private static double NO_VALUE = Double.NaN;
    public static final double MAXIMUM_LONGITUDE = 180.0;
    /**
     * Largest difference, in the coordinates' own units, at which two coordinates still count as
     * equal in equals.
     */
    public static final double EQUALS_TOLERANCE = 1E-9;
    private double latitude;
    private double longitude;
    private double horizontalAccuracy;
    private double altitude;
    private double verticalAccuracy;
    private String annotation;
    private Timestamp timestamp;
    private String id;

    
    public double getLongitude() {
    	return longitude;
    }
    
    public double getLatitude() {
    	return latitude;
    }
    
    public double getHorizontalAccuracy() {
    	return horizontalAccuracy;
    }
    
    public double getVerticalAccuracy() {
    	return verticalAccuracy;
    }
    
    public double getAltitude() {
    	return altitude;
    }
    
    public String getAnnotation() {
    	return annotation;
    }
    
    public Timestamp getTimestamp() {
    	return timestamp;
    }
    
    
	public LocationMessage(final String id, final double latitude, final double longitude)
    {
        // The annotation defaults to "" and the timestamp to null, which the writer treats as
        // absent.
        this(id, latitude, longitude, NO_VALUE, NO_VALUE, NO_VALUE, "", null);
    }
    
	public LocationMessage(final String id, final double latitude, final double longitude, final double horizontalAccuracy)
    {
		this(id, latitude, longitude, horizontalAccuracy, NO_VALUE, NO_VALUE, "", null);
    }

    public LocationMessage(final String id, final double latitude, final double longitude, 
    							final double horizontalAccuracy, final double altitude, final double verticalAccuracy)
    {    	
    	this(id, latitude, longitude, horizontalAccuracy, altitude, verticalAccuracy, "", null);
    }
    
	public LocationMessage(final String id, final double latitude, final double longitude, 
								final double horizontalAccuracy, final double altitude, final double verticalAccuracy,
								final String annotation)
	{
		this(id, latitude, longitude, horizontalAccuracy, altitude, verticalAccuracy, annotation, null);
	}

	public LocationMessage(final String id, final double latitude, final double longitude, 
									final double horizontalAccuracy, final double altitude, final double verticalAccuracy,
									final String annotation, final Timestamp timestamp)
	{
		setValues(id, latitude, longitude, horizontalAccuracy, altitude, verticalAccuracy, annotation, timestamp);
	}

    public LocationMessage(final String jsonObject)
    {
        setValues(jsonObject);
    }

    public LocationMessage(final JSONObject jsonObject)
    {
        setValues(jsonObject);
    }
    
    public void setValues(String jsonObject)
    {
    	try {
    		setValues(new JSONObject(jsonObject));
    	} catch (Throwable t) {
    		throw sneakyThrow(t);
    	}
    }

    public void setValues(final String id, final double latitude, final double longitude, 
							final double horizontalAccuracy, final double altitude, final double verticalAccuracy,
							final String annotation, final Timestamp timestamp)
    {
        // The ID is stored before the checks, so when a check throws, the ID has already been
        // replaced while the other fields keep their old values.
        this.id = id;

        if((latitude < MINIMUM_LATITUDE) || (latitude > MAXIMUM_LATITUDE))
        {
            throw new IllegalArgumentException("latitude out of range" + latitude);
        }

        if((longitude < MINIMUM_LONGITUDE) || (longitude > MAXIMUM_LONGITUDE))
        {
            throw new IllegalArgumentException("longitude out of range: " + longitude);
        }

        this.latitude = latitude;
        this.longitude = longitude;
        this.horizontalAccuracy = horizontalAccuracy;
        this.altitude = altitude;
        this.verticalAccuracy = verticalAccuracy;
        this.annotation = annotation;
        this.timestamp = timestamp;
    }

    public boolean equals(final LocationMessage locationMessage)
    {
        // Overloads rather than overrides Object.equals and compares only latitude and longitude;
        // 10.0 and 10.0000000005 differ by 5E-10 and count as equal. Any NaN coordinate makes the
        // difference NaN, and NaN < tolerance is false.
        return ((Math.abs(locationMessage.latitude - this.latitude) < EQUALS_TOLERANCE) && 
				(Math.abs(locationMessage.longitude - this.longitude) < EQUALS_TOLERANCE));
    }

    public void setValues(JSONObject jsonObject)
    {
    	try {
	        // Only id is required; each numeric key may be missing and then becomes NaN.
	        this.id = jsonObject.getString(ID);

	        this.latitude = jsonObject.optDouble(LATITUDE, NO_VALUE);
	        this.longitude = jsonObject.optDouble(LONGITUDE, NO_VALUE);
	        this.horizontalAccuracy = jsonObject.optDouble(HORIZONTAL_ACCURACY, NO_VALUE);
	        this.altitude = jsonObject.optDouble(ALTITUDE, NO_VALUE);
	        this.verticalAccuracy = jsonObject.optDouble(VERTICAL_ACCURACY, NO_VALUE);
	        this.annotation = jsonObject.optString(ANNOTATION, "");
	        String timestampString = jsonObject.optString(TIMESTAMP);
	        // An absent timestamp leaves the field as it was, which is null on a new instance; a
	        // present one must be in the form Timestamp.toString writes, as toMessageObject emits,
	        // or valueOf throws IllegalArgumentException.
	        if (timestampString != null && timestampString.length() > 0) {
	        	this.timestamp = Timestamp.valueOf(timestampString);
	        }
    	} catch (Throwable t) {
    		throw sneakyThrow(t);
    	}
    }

    public JSONObject toMessageObject()
    {
    	try {
	        JSONObject jsonObject = new JSONObject();
	        jsonObject.put(TYPE, MESSAGE_TYPE);
	        jsonObject.put(ID, id);
	        // Latitude and longitude are always written; a NaN here, as left by reading JSON
	        // without coordinates, makes put throw, rethrown unwrapped.
	        jsonObject.put(LATITUDE, latitude);
	        jsonObject.put(LONGITUDE, longitude);
            // org.json rejects NaN in put, so unset accuracy and altitude values are omitted
            // rather than written.
            if (!Double.isNaN(horizontalAccuracy)) {
                jsonObject.put(HORIZONTAL_ACCURACY, horizontalAccuracy);
            }
            if (!Double.isNaN(altitude)) {
                jsonObject.put(ALTITUDE, altitude);
            }
            if (!Double.isNaN(verticalAccuracy)) {
                jsonObject.put(VERTICAL_ACCURACY, verticalAccuracy);
            }
	        jsonObject.put(ANNOTATION, annotation);
	        if (timestamp != null) {
	        	jsonObject.put(TIMESTAMP, timestamp.toString());
	        }
	        return jsonObject;
    	} catch (Throwable t) {
    		throw sneakyThrow(t);
    	}
    }

    public String toString()
    {
        // Gives the two coordinates separated by one space, such as "12.5 -3.25", and leaves out
        // all other fields.
        return Double.toString(latitude) + ' ' + Double.toString(longitude);
    }

    public String getID()
    {
        return id;
    }

	@Override
	public String getMessageType() {
		return MESSAGE_TYPE;
	}

	/** Rethrows any throwable without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
