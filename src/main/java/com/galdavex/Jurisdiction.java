/*
 * Holds one jurisdiction's description as final strings plus a float priority. It can be built
 * from explicit arguments or from a JSON object whose keys are the public constants. The JSON
 * constructor requires every field except apiServer. It accepts the short name under either of two
 * keys, preferring shortName. A missing or mistyped required key surfaces as the org.json
 * JSONException, rethrown without being declared, so no instance is produced. The getters only
 * return the stored values.
 */
package com.galdavex;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores information about a Jurisdiction.
 */
public class Jurisdiction {
    // Fields of the JSON description.
    public final static String NAME = "name";
    public final static String SERVICE = "service";
    public final static String SERVER_ADDRESS = "serverAddress";
    public final static String APPLICATION_FOLDER = "applicationFolder";
    public final static String TELEPHONE_NUMBER = "telephoneNumber";
    /**
     * SHORT_NAME and SHORT_NAME2 are two spellings of one field; the JSON constructor reads the
     * first if present, otherwise the second.
     */
    public final static String SHORT_NAME = "shortName";
    public final static String SHORT_NAME2 = "short_name";
    public final static String PRIORITY = "priority";
    public final static String API_SERVER = "apiServer";

    private final String name;
    private final String service;
    private final String serverAddress;
    private final String applicationFolder;
    private final String telephoneNumber;
    private final String shortName;
    /**
     * Kept as float, so a JSON number is narrowed from double when parsed.
     */
    private final float priority;
    private final String apiServer;

    public Jurisdiction(String name,
                        String service,
                        String serverAddress,
                        String applicationFolder,
                        String telephoneNumber,
                        String shortName,
                        float priority,
                        String apiServer) {
        this.name = name;
        this.service = service;
        this.serverAddress = serverAddress;
        this.applicationFolder = applicationFolder;
        this.telephoneNumber = telephoneNumber;
        this.shortName = shortName;
        this.priority = priority;
        this.apiServer = apiServer;
    }

    /**
     * Set up jurisdiction information from a JSON object.
     *
     * @param src
     */
    public Jurisdiction(JSONObject src) {
        try {
            name = src.getString(NAME);
            service = src.getString(SERVICE);
            serverAddress = src.getString(SERVER_ADDRESS);
            applicationFolder = src.getString(APPLICATION_FOLDER);
            telephoneNumber = src.getString(TELEPHONE_NUMBER);
            // Look for both forms of short jurisdiction name.
            if (src.has(SHORT_NAME))
                shortName = src.getString(SHORT_NAME);
            else
                shortName = src.getString(SHORT_NAME2);
            // The double is cast to float to match the field, so precision beyond single precision
            // is dropped.
            priority = (float)src.getDouble(PRIORITY);
            // apiServer is the only optional key; when it is absent the field is null, so
            // getApiServer callers must allow for null.
            apiServer = src.optString(API_SERVER, null);
        }
        catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public String getName() {
        return name;
    }

    public String getService() {
        return service;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public String getApplicationFolder() {
        return applicationFolder;
    }

    public String getTelephoneNumber() {
        return telephoneNumber;
    }

    public String getShortName() {
        return shortName;
    }

    public float getPriority() {
        return priority;
    }

    public String getApiServer() {
        return apiServer;
    }

    // Rethrows the exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original exception object propagates
        // unchanged; the return type only lets callers write "throw".
        throw (T) thrown;
    }
}
