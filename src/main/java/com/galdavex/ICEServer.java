package com.galdavex;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A STUN or TURN ICE server.
 */
public class ICEServer {
    // Fields of the JSON description.
    public final static String URI = "uri";
    /**
     * Optional keys; toJSON writes them only when the value is non-null.
     */
    public final static String USERNAME = "username";
    public final static String PASSWORD = "password";

    // The URI to connect to. "stun" are servers used to get IP info for both
    // clients. "turn" servers are used when the client is behind a firewall to
    // allow connection.
    private String uri;
    private String username;
    private String password;

    /**
     * A stun or turn ICE server.
     * @param uri
     */
    public ICEServer(String uri) {
        this(uri, null, null);
    }

    /**
     * A stun or turn ICE server.
     * @param uri
     * @param username
     * @param password
     */
    public ICEServer(String uri, String username, String password) {
        this.uri = uri;
        this.username = username;
        this.password = password;
    }

    /**
     * Set up ICE server from a JSON object.
     * @param src
     */
    public ICEServer(JSONObject src) {
        try {
            uri = src.getString(URI);
            // A missing username or password yields null rather than an exception.
            username = src.optString(USERNAME, null);
            password = src.optString(PASSWORD, null);
        }
        catch (JSONException e) {
            // A missing or non-string "uri" surfaces as the checked JSONException, thrown
            // undeclared.
            throw sneakyThrow(e);
        }
    }

    /**
     * Returns the URI of the ICE server.
     * @return
     */
    public String getURI() {
        return uri;
    }

    /**
     * Returns the username for the ICE server.
     * @return
     */
    public String getUsername() {
        return username;
    }

    /**
     * Returns the password for the ICE server.
     * @return
     */
    public String getPassword() {
        return password;
    }

    /**
     * Round-trips with the JSON constructor: null credentials are left out, so they read back as
     * null.
     */
    public JSONObject toJSON() {
        try {
            JSONObject dst = new JSONObject();
            dst.put(URI, uri);
            if (username != null) {
                dst.put(USERNAME, username);
            }
            if (password != null) {
                dst.put(PASSWORD, password);
            }
            return dst;
        }
        catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Null-tolerant equality: two nulls match, one null never matches.
     */
    private boolean stringMatch(String a, String b) {
        if (a == null && b == null)
            return true;

        if (a == null || b == null)
            return false;

        return a.equals(b);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ICEServer))
            return false;

        ICEServer other = (ICEServer)o;
        // uri is compared with equals directly, so an ICEServer with a null uri throws here.
        return (uri.equals(other.uri) &&
                stringMatch(username, other.username) &&
                stringMatch(password, other.password));
    }

    // Rethrows the exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable propagates; the return type
        // only lets callers write "throw".
        throw (T) thrown;
    }
}
