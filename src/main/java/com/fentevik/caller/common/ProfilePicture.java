/*
 * Holds a picture's file name and encoded content and converts it to and from a JSON object with
 * the keys fileName and encoded, the form Profile stores in its profilePicture column.
 */
package com.fentevik.caller.common;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfilePicture {
    private final String fileName;
    private final String encoded;

    public String getFileName() {
        return fileName;
    }

    public String getEncoded() {
        return encoded;
    }

    public ProfilePicture(String fileName, String encoded) {
        this.fileName = fileName;
        this.encoded = encoded;
    }

    /**
     * optString falls back to "" for a missing key, so a JSON object without these keys yields
     * empty strings instead of an exception.
     */
    public ProfilePicture(JSONObject object) {
        this.fileName = object.optString("fileName", "");
        this.encoded = object.optString("encoded", "");
    }

    /**
     * Writes the same two keys the JSONObject constructor reads, so toJSON output parses back to
     * equal values.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("fileName", fileName);
        object.put("encoded", encoded);
        return object;
    }
}
