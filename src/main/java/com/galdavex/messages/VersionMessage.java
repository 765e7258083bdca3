/*
 * Holds an entity type and a version string, converted to and from JSON tagged "version". The
 * version is kept as text throughout. A Version object is built only to produce that text in one
 * constructor and to compare versions in equals.
 */
package com.galdavex.messages;

import com.galdavex.MessageType;
import com.galdavex.Version;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class VersionMessage extends MessageType {
    public static final String MESSAGE_TYPE = "version";
    public static final String ENTITY_TYPE = "entityType";
    public static final String VERSION_STRING = "versionString";

    private String entityType;
    private String versionString;

    public VersionMessage(String entityType, String versionString) {
        this.entityType = entityType;
        this.versionString = versionString;
    }

    /**
     * Stores version.toString(), so the text form is whatever Version prints.
     */
    public VersionMessage(String entityType, Version version) {
        this(entityType, version.toString());
    }

    public VersionMessage(JSONObject json) {
        setValues(json);
    }

    /**
     * Both entityType and versionString are required; getString throws when either is missing.
     */
    @SneakyThrows
    public void setValues(JSONObject json) {
        this.entityType = json.getString(ENTITY_TYPE);
        this.versionString = json.getString(VERSION_STRING);
    }

    public String getEntityType() { return entityType; }

    public void setEntityType(String entityType) { this.entityType = entityType; }

    public String getVersion() { return versionString; }

    public void setVersion(String versionString) { this.versionString = versionString; }

    /**
     * Entity types must match exactly, while versions are compared by parsing both strings into
     * Version objects and calling Version.equals, so two different strings that Version treats as
     * equal still count as equal.
     */
    @Override
    public boolean equals(Object object) {
        if (object.getClass() != getClass()) {
            return false;
        }
        VersionMessage other = (VersionMessage) object;
        Version thisVersion = new Version(this.getVersion());
        Version otherVersion = new Version(other.getVersion());
        return this.getEntityType().equals(other.getEntityType()) &&
                thisVersion.equals(otherVersion);
    }

    @SneakyThrows
    public JSONObject toMessageObject() {
        JSONObject versionMessageObject = new JSONObject();
        versionMessageObject.put(TYPE, MESSAGE_TYPE);
        versionMessageObject.put(ENTITY_TYPE, entityType);
        versionMessageObject.put(VERSION_STRING, versionString);
        return versionMessageObject;
    }

    @Override
    public String getMessageType() {
        return MESSAGE_TYPE;
    }
}
