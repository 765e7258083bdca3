/*
 * Holds a user profile with three contacts and converts it to and from a flat JSON object tagged
 * "profile". It can be built from field values, with contacts set afterwards through setContact1
 * to setContact3. It can also be built from JSON through setValues, which reads every key
 * leniently so that absent keys become empty strings. toMessageObject writes back under the same
 * key constants setValues reads, so a parsed profile serializes to the keys it came from. Contacts
 * sit in a three-slot array that both constructors fill with empty contacts, so getters and equals
 * can index any slot directly.
 */
package com.galdavex.messages;

import com.galdavex.MessageType;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class ProfileMessage extends MessageType {
    public static final String MESSAGE_TYPE = "profile";
    public static final String ID = "id";
    public static final String FIRST_NAME = "firstName";
    public static final String LAST_NAME = "lastName";
    public static final String EMAIL = "email";
    public static final String LANGUAGE = "language";
    public static final String ORGANIZATION_NAME = "organizationName";
    public static final String ORGANIZATION_ID = "organizationID";
    public static final String BLOOD_TYPE = "bloodType";
    public static final String HEARING_IMPAIRED = "hearingImpaired";
    public static final String HEIGHT = "height";
    public static final String WEIGHT = "weight";
    public static final String SPECIAL = "special";
    public static final String CONTACT_NAME = "contactName";
    public static final String CONTACT_RELATIONSHIP = "contactRelationship";
    public static final String CONTACT_PHONE = "contactPhone";
    public static final String CONTACT_EMAIL = "contactEmail";

    /**
     * Size of the contacts array and bound of the loop in toMessageObject; initializeContacts,
     * setValues and equals name slots 0 to 2 directly, so they must change together with this
     * value.
     */
    public static final int NUM_CONTACTS = 3;

    /**
     * One contact as four strings. JSON has no nested object for it: its fields are flat keys on
     * the profile with a 1-based suffix, so slot 0 maps to contactName1, contactRelationship1,
     * contactPhone1 and contactEmail1.
     */
    private class Contact {
        String name;
        String relationship;
        String phoneNumber;
        String email;

        public Contact(String name, String relationship, String phoneNumber, String email) {
            this.name = name;
            this.relationship = relationship;
            this.phoneNumber = phoneNumber;
            this.email = email;
        }

        /**
         * Reads the four keys with the given 1-based suffix through the outer optString, so an
         * absent key gives an empty string and no field is null.
         */
        public Contact(JSONObject json, int index) {
            this.name = optString(json, CONTACT_NAME + index);
            this.relationship = optString(json, CONTACT_RELATIONSHIP + index);
            this.phoneNumber = optString(json, CONTACT_PHONE + index);
            this.email = optString(json, CONTACT_EMAIL + index);
        }

        @SneakyThrows
        public void putValuesWithIndex(JSONObject json, int index) {
            json.put(CONTACT_NAME + index, this.name);
            json.put(CONTACT_RELATIONSHIP + index, this.relationship);
            json.put(CONTACT_PHONE + index, this.phoneNumber);
            json.put(CONTACT_EMAIL + index, this.email);
        }

        /**
         * Equal only when all four strings match exactly; this instance's fields must be non-null,
         * which holds for contacts read from JSON or created empty by initializeContacts.
         */
        @Override
        public boolean equals(Object object) {
            if (object.getClass() != getClass()) {
                return false;
            }
            Contact other = (Contact) object;
            return name.equals(other.name) &&
                    relationship.equals(other.relationship) &&
                    phoneNumber.equals(other.phoneNumber) &&
                    email.equals(other.email);
        }
    }

    private String id;
    private String firstName;
    private String lastName;
    private String email;
    private String language;
    private String organizationName;
    private String organizationID;
    private String bloodType;
    private String hearingImpaired;
    private String height;
    private String weight;
    private String special;
    /**
     * Slot 0 holds contact 1, slot 2 holds contact 3; both constructors create the array through
     * initializeContacts.
     */
    private Contact[] contacts;

    /**
     * Starts with three empty contacts, to be replaced through setContact1 to setContact3;
     * arguments are stored as given, including null.
     */
    public ProfileMessage(String id, String firstName, String lastName, String email, String language, String organizationName, String organizationID, String bloodType, String hearingImpaired, String height, String weight, String special) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.language = language;
        this.organizationName = organizationName;
        this.organizationID = organizationID;
        this.bloodType = bloodType;
        this.hearingImpaired = hearingImpaired;
        this.height = height;
        this.weight = weight;
        this.special = special;
        initializeContacts();
    }

    /**
     * No key is required: setValues falls back to empty strings for anything missing.
     */
    public ProfileMessage(JSONObject json) {
        setValues(json);
    }

    /**
     * Replaces the array with a new one of three empty contacts, so every slot is non-null and
     * each contact getter returns an empty string until that contact is set.
     */
    private void initializeContacts() {
        this.contacts = new Contact[NUM_CONTACTS];
        contacts[0] = new Contact("", "", "", "");
        contacts[1] = new Contact("", "", "", "");
        contacts[2] = new Contact("", "", "", "");
    }

    // Missing keys and the literal "null" both become an empty string
    private String optString(JSONObject json, String key)
    {
        String value = json.optString(key);
        if(value == null || value.equals("null"))
        {
            value = "";
        }
        return value;
    }

    /**
     * Overwrites every field, contacts included, so a key absent from json resets its field to an
     * empty string instead of keeping the earlier value.
     */
    public void setValues(JSONObject json) {
        this.id = optString(json, ID);
        this.firstName = optString(json, FIRST_NAME);
        this.lastName = optString(json, LAST_NAME);
        this.email = optString(json, EMAIL);
        this.language = optString(json, LANGUAGE);
        this.organizationName = optString(json, ORGANIZATION_NAME);
        this.organizationID = optString(json, ORGANIZATION_ID);
        this.bloodType = optString(json, BLOOD_TYPE);
        this.hearingImpaired = optString(json, HEARING_IMPAIRED);
        this.height = optString(json, HEIGHT);
        this.weight = optString(json, WEIGHT);
        this.special = optString(json, SPECIAL);
        // A fresh array is made before it is filled; slot i reads keys with suffix i + 1, e.g.
        // slot 2 reads contactName3.
        initializeContacts();
        contacts[0] = new Contact(json, 1);
        contacts[1] = new Contact(json, 2);
        contacts[2] = new Contact(json, 3);
    }

    /**
     * Replaces contact 1 in slot 0; setContact2 and setContact3 do the same for slots 1 and 2.
     */
    public void setContact1(String name, String relationship, String phoneNumber, String email) {
        contacts[0] = new Contact(name, relationship, phoneNumber, email);
    }

    public void setContact2(String name, String relationship, String phoneNumber, String email) {
        contacts[1] = new Contact(name, relationship, phoneNumber, email);
    }

    public void setContact3(String name, String relationship, String phoneNumber, String email) {
        contacts[2] = new Contact(name, relationship, phoneNumber, email);
    }

    /**
     * Writes the type tag first, then each profile field under the same key it is read from.
     */
    @SneakyThrows
    public JSONObject toMessageObject() {
        JSONObject profileMessageObject = new JSONObject();
        profileMessageObject.put(TYPE, MESSAGE_TYPE);
        profileMessageObject.put(ID, id);
        profileMessageObject.put(FIRST_NAME, firstName);
        profileMessageObject.put(LAST_NAME, lastName);
        profileMessageObject.put(EMAIL, email);
        profileMessageObject.put(LANGUAGE, language);
        profileMessageObject.put(ORGANIZATION_NAME, organizationName);
        profileMessageObject.put(ORGANIZATION_ID, organizationID);
        profileMessageObject.put(BLOOD_TYPE, bloodType);
        profileMessageObject.put(HEARING_IMPAIRED, hearingImpaired);
        profileMessageObject.put(HEIGHT, height);
        profileMessageObject.put(WEIGHT, weight);
        profileMessageObject.put(SPECIAL, special);
        // Contact in slot i is written with suffix i + 1, matching the numbering setValues reads
        // back.
        for (int i = 0; i < NUM_CONTACTS; i++) {
            if (contacts[i] != null) {
                contacts[i].putValuesWithIndex(profileMessageObject, i + 1);
            }
        }
        return profileMessageObject;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) { this.id = id; }

    public String getOrganizationName() { return this.organizationName; }

    public void setOrganizationName(String organizationName) { this.organizationName = organizationName; }

    public String getOrganizationID() { return this.organizationID; }

    public void setOrganizationID(String organizationID) { this.organizationID = organizationID; }

    public void setFirstName(String firstName) { this.firstName = firstName; }

    public void setLastName(String lastName) { this.lastName = lastName; }

    public void setEmail(String email) { this.email = email; }

    public void setLanguage(String language) { this.language = language; }

    public void setBloodType(String bloodType) { this.bloodType = bloodType; }

    public void setHeight(String height) { this.height = height; }

    public void setWeight(String weight) { this.weight = weight; }

    public void setSpecial(String special) { this.special = special; }

    public String getID() { return id; }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getLanguage() { return this.language; }

    public String getBloodType() {
        return bloodType;
    }

    public String getHearingImpaired() {
        return hearingImpaired;
    }

    public void setHearingImpaired(String hearingImpaired) { this.hearingImpaired = hearingImpaired; }

    public String getHeight() {
        return height;
    }

    public String getWeight() {
        return weight;
    }

    public String getSpecial() {
        return special;
    }

    /**
     * Contact numbers are 1-based: i from 1 to 3 maps to slot i - 1, and any other value throws
     * ArrayIndexOutOfBoundsException; the three getters below index the same way.
     */
    public String getContactName(int i) {
        return contacts[i - 1].name;
    }

    public String getContactRelationship(int i) {
        return contacts[i - 1].relationship;
    }

    public String getContactPhoneNumber(int i) {
        return contacts[i - 1].phoneNumber;
    }

    public String getContactEmail(int i) {
        return contacts[i - 1].email;
    }

    /**
     * Compares all twelve profile fields and the three contacts with String.equals; this
     * instance's fields must be non-null, which holds after parsing from JSON because the local
     * optString never returns null.
     */
    @Override
    public boolean equals(Object object) {
        if (object == null || object.getClass() != getClass()) {
            return false;
        }
        ProfileMessage other = (ProfileMessage) object;
        return id.equals(other.id) &&
                firstName.equals(other.firstName) &&
                lastName.equals(other.lastName) &&
                email.equals(other.email) &&
                language.equals(other.language) &&
                organizationName.equals(other.organizationName) &&
                organizationID.equals(other.organizationID) &&
                bloodType.equals(other.bloodType) &&
                hearingImpaired.equals(other.hearingImpaired) &&
                height.equals(other.height) &&
                weight.equals(other.weight) &&
                special.equals(other.special) &&
                contacts[0].equals(other.contacts[0]) &&
                contacts[1].equals(other.contacts[1]) &&
                contacts[2].equals(other.contacts[2]);
    }

    /**
     * The same "profile" tag toMessageObject writes under TYPE.
     */
    @Override
    public String getMessageType() {
        return MESSAGE_TYPE;
    }
}
