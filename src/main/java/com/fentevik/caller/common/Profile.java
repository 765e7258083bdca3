/*
 * Keeps one caller profile in a local SQLite table and caches its columns in fields of this
 * object. The first getter or writer call runs makeReady, which loads the row once through
 * readValues; the readOnce flag stops later calls from reading again. Writers open the database
 * through the helper, change the row, and copy the new values into the cache only when the insert
 * or update reports success. setup creates the row from a phone number and code, and updateProfile
 * fills in the remaining columns. The cache is turned into ProfileMessage and ImageBase64Message
 * objects, and the picture is stored as a JSON string that ProfilePicture parses.
 */
package com.fentevik.caller.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galdavex.messages.ImageBase64Message;
import com.galdavex.messages.ProfileMessage;
import com.fentevik.caller.services.ProfileDBHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class Profile implements ProfileInterface {
    /**
     * Default database file name; the constructor takes its own databaseName, so callers choose
     * which file is opened.
     */
    public static final String DATABASE_NAME = "profile.db";
    /**
     * Schema version handed to ProfileDBHelper when the helper is built.
     */
    public static final int PROFILE_SCHEMA_VERSION = 1;
    public static final String PROFILE_TABLE = "callerProfile";

    /**
     * Size given to the special column in the CREATE statement, which is the only column declared
     * with it.
     */
    public static final int MAX_FIELD_LENGTH = 4096;
    /**
     * Size given to the pin_code column in the CREATE statement.
     */
    public static final int MAX_PIN_FIELD_LENGTH = 10;

    // Primary key
    public static final String FIELD_PHONE_NUMBER = "phoneNumber";

    /**
     * These names serve as the column names in createTableCommandSQL, the entries of projection,
     * and the ContentValues keys, so renaming one changes the stored schema and every read and
     * write at once.
     */
    public static final String FIELD_NAME = "name";
    public static final String FIELD_SURNAME = "surname";
    public static final String FIELD_EMAIL = "email";
    public static final String FIELD_BLOOD_TYPE = "bloodType";
    public static final String FIELD_SPECIAL = "special";
    public static final String FIELD_CODE = "code";
    public static final String FIELD_ORGANIZATION = "organization";
    public static final String FIELD_ORGANIZATION_ID = "org_id";
    public static final String FIELD_LANGUAGE = "language";
    public static final String FIELD_PROFILE_PICTURE = "profilePicture";
    public static final String FIELD_SIGN_LANGUAGE = "signLanguage";
    public static final String FIELD_HEIGHT = "height";
    public static final String FIELD_WEIGHT = "weight";
    public static final String FIELD_EC_NAME_1 = "ec_name_1";
    public static final String FIELD_EC_RELATIONSHIP_1 = "ec_relationship_1";
    public static final String FIELD_EC_PHONE_NUMBER_1 = "ec_phoneNumber_1";
    public static final String FIELD_EC_EMAIL_1 = "ec_email_1";
    public static final String FIELD_EC_NAME_2 = "ec_name_2";
    public static final String FIELD_EC_RELATIONSHIP_2 = "ec_relationship_2";
    public static final String FIELD_EC_PHONE_NUMBER_2 = "ec_phoneNumber_2";
    public static final String FIELD_EC_EMAIL_2 = "ec_email_2";
    public static final String FIELD_EC_NAME_3 = "ec_name_3";
    public static final String FIELD_EC_RELATIONSHIP_3 = "ec_relationship_3";
    public static final String FIELD_EC_PHONE_NUMBER_3 = "ec_phoneNumber_3";
    public static final String FIELD_EC_EMAIL_3 = "ec_email_3";
    public static final String FIELD_PIN_CODE = "pin_code";
    public static final String FIELD_IS_SETUP = "isSetup";
    public static final String FIELD_FULLY_SETUP = "fully_setup";

    /**
     * isSetup defaults to 1, so a row inserted by setup with only phone number and code counts as
     * set up under readValues' isSetup filter. fully_setup and signLanguage default to 0, which
     * makes both read back as false until updateProfile writes them.
     */
    public static final String createTableCommandSQL = "CREATE TABLE " + PROFILE_TABLE + " (" +
            FIELD_PHONE_NUMBER + " VARCHAR (30) PRIMARY KEY, " +
            FIELD_NAME + " VARCHAR (100) DEFAULT NULL, " +
            FIELD_SURNAME + " VARCHAR (100) DEFAULT NULL, " +
            FIELD_EMAIL + " VARCHAR (100) DEFAULT NULL, " +
            FIELD_BLOOD_TYPE + " VARCHAR (10) DEFAULT NULL, " +
            FIELD_SPECIAL + " VARCHAR (" + MAX_FIELD_LENGTH + ") DEFAULT NULL, " +
            FIELD_CODE + " VARCHAR (10) DEFAULT NULL, " +
            FIELD_ORGANIZATION + " VARCHAR (100) DEFAULT NULL, " +
            FIELD_ORGANIZATION_ID + " VARCHAR (100) DEFAULT NULL, " +
            FIELD_LANGUAGE + " VARCHAR (100) DEFAULT NULL, " +
            FIELD_PROFILE_PICTURE + " VARCHAR (100) DEFAULT NULL, " +
            FIELD_SIGN_LANGUAGE + " INTEGER NOT NULL DEFAULT 0, " +
            FIELD_HEIGHT + " VARCHAR (100) DEFAULT NULL, " +
            FIELD_WEIGHT + " VARCHAR (100) DEFAULT NULL, " +
            FIELD_EC_NAME_1 + " VARCHAR (100) DEFAULT NULL, " +
            FIELD_EC_RELATIONSHIP_1 + " VARCHAR (100) DEFAULT NULL, " +
            FIELD_EC_PHONE_NUMBER_1 + " VARCHAR (100) DEFAULT NULL, " +
            FIELD_EC_EMAIL_1 + " VARCHAR (100) DEFAULT NULL, " +
            FIELD_EC_NAME_2 + " VARCHAR (100) DEFAULT NULL, " +
            FIELD_EC_RELATIONSHIP_2 + " VARCHAR (100) DEFAULT NULL, " +
            FIELD_EC_PHONE_NUMBER_2 + " VARCHAR (100) DEFAULT NULL, " +
            FIELD_EC_EMAIL_2 + " VARCHAR (100) DEFAULT NULL, " +
            FIELD_EC_NAME_3 + " VARCHAR (100) DEFAULT NULL, " +
            FIELD_EC_RELATIONSHIP_3 + " VARCHAR (100) DEFAULT NULL, " +
            FIELD_EC_PHONE_NUMBER_3 + " VARCHAR (100) DEFAULT NULL, " +
            FIELD_EC_EMAIL_3 + " VARCHAR (100) DEFAULT NULL, " +
            FIELD_PIN_CODE + " VARCHAR (" + MAX_PIN_FIELD_LENGTH + ") DEFAULT NULL, " +
            FIELD_IS_SETUP + " INTEGER NOT NULL DEFAULT 1," +
            FIELD_FULLY_SETUP + " INTEGER NOT NULL DEFAULT 0 " +
            ");";

    /**
     * Columns fetched by readValues; a new column must be added here as well as to the CREATE
     * statement, or its getColumnIndex lookup in readValues finds no column.
     */
    private final static String[] projection = {
            FIELD_PHONE_NUMBER, FIELD_NAME, FIELD_SURNAME, FIELD_EMAIL, FIELD_BLOOD_TYPE,
            FIELD_SPECIAL, FIELD_CODE,
            FIELD_ORGANIZATION, FIELD_ORGANIZATION_ID, FIELD_LANGUAGE, FIELD_PROFILE_PICTURE,
            FIELD_SIGN_LANGUAGE,
            FIELD_HEIGHT, FIELD_WEIGHT, FIELD_EC_NAME_1, FIELD_EC_RELATIONSHIP_1,
            FIELD_EC_PHONE_NUMBER_1, FIELD_EC_EMAIL_1, FIELD_EC_NAME_2,
            FIELD_EC_RELATIONSHIP_2, FIELD_EC_PHONE_NUMBER_2, FIELD_EC_EMAIL_2, FIELD_EC_NAME_3,
            FIELD_EC_RELATIONSHIP_3, FIELD_EC_PHONE_NUMBER_3, FIELD_EC_EMAIL_3, FIELD_PIN_CODE,
            FIELD_IS_SETUP, FIELD_FULLY_SETUP
    };

    /**
     * Each method opens its own database handle through this helper and, apart from changePin,
     * closes it before returning.
     */
    private final ProfileDBHelper helper;
    /**
     * Cached column values, null until the first read and also null wherever the stored column is
     * NULL.
     */
    private String name, surname, email, phoneNumber, bloodType, specialNeeds,
            code, organization, organizationId, language, profilePicture,
            height, weight, ecName_1, ecRelationship_1,
            ecPhoneNumber_1, ecEmail_1, ecName_2, ecRelationship_2, ecPhoneNumber_2, ecEmail_2,
            ecName_3, ecRelationship_3, ecPhoneNumber_3, ecEmail_3,
            pinCode;
    /**
     * isSetup is true only after a row with isSetup = 1 was read or setup/updateSetup succeeded.
     */
    private boolean isSetup, fullySetup;
    private boolean signLanguage;

    /**
     * Set to true by makeReady after the first readValues; setReadOnce can clear it to force
     * another read.
     */
    private boolean readOnce = false;

    /**
     * Only builds the helper; no database access happens until the first getter or writer calls
     * makeReady.
     */
    public Profile(Context context, String databaseName) {
        helper = new ProfileDBHelper(context, databaseName, null,
                PROFILE_SCHEMA_VERSION);
    }

    /**
     * Lazy loader used at the start of every public getter and writer, so the row is read at most
     * once unless readOnce is cleared.
     */
    private void makeReady() {
        if (!readOnce) {
            readValues();
            readOnce = true;
        }
    }

    /**
     * Reads the row whose isSetup column equals 1 into the cache, then closes the cursor and the
     * database. When several rows match, only the first is used.
     */
    private void readValues() {
        SQLiteDatabase db = helper.getReadableDatabase();

        String selection = FIELD_IS_SETUP + "= ?";
        String[] selectionArgs = {"1"};
        Cursor cursor = db.query(PROFILE_TABLE, projection, selection, selectionArgs, null, null,
                                 null, null);

        int cursorCount = cursor.getCount();
        // Getting here means at least one row matched, so moveToFirst lands on a valid row.
        if (cursorCount > 0) {
            cursor.moveToFirst();
            phoneNumber = cursor.getString(cursor.getColumnIndex(FIELD_PHONE_NUMBER));
            name = cursor.getString(cursor.getColumnIndex(FIELD_NAME));
            surname = cursor.getString(cursor.getColumnIndex(FIELD_SURNAME));
            email = cursor.getString(cursor.getColumnIndex(FIELD_EMAIL));
            bloodType = cursor.getString(cursor.getColumnIndex(FIELD_BLOOD_TYPE));
            specialNeeds = cursor.getString(cursor.getColumnIndex(FIELD_SPECIAL));
            code = cursor.getString(cursor.getColumnIndex(FIELD_CODE));
            organization = cursor.getString(cursor.getColumnIndex(FIELD_ORGANIZATION));
            organizationId = cursor.getString(cursor.getColumnIndex(FIELD_ORGANIZATION_ID));
            language = cursor.getString(cursor.getColumnIndex(FIELD_LANGUAGE));
            profilePicture = cursor.getString(cursor.getColumnIndex(FIELD_PROFILE_PICTURE));
            // Any nonzero value counts as true here, while isSetup and fullySetup below need
            // exactly 1; a stored 2 reads as signLanguage true but fullySetup false.
            signLanguage = cursor.getInt(cursor.getColumnIndex(FIELD_SIGN_LANGUAGE)) != 0;
            height = cursor.getString(cursor.getColumnIndex(FIELD_HEIGHT));
            weight = cursor.getString(cursor.getColumnIndex(FIELD_WEIGHT));
            ecName_1 = cursor.getString(cursor.getColumnIndex(FIELD_EC_NAME_1));
            ecRelationship_1 = cursor.getString(cursor.getColumnIndex(FIELD_EC_RELATIONSHIP_1));
            ecPhoneNumber_1 = cursor.getString(cursor.getColumnIndex(FIELD_EC_PHONE_NUMBER_1));
            ecEmail_1 = cursor.getString(cursor.getColumnIndex(FIELD_EC_EMAIL_1));
            ecName_2 = cursor.getString(cursor.getColumnIndex(FIELD_EC_NAME_2));
            ecRelationship_2 = cursor.getString(cursor.getColumnIndex(FIELD_EC_RELATIONSHIP_2));
            ecPhoneNumber_2 = cursor.getString(cursor.getColumnIndex(FIELD_EC_PHONE_NUMBER_2));
            ecEmail_2 = cursor.getString(cursor.getColumnIndex(FIELD_EC_EMAIL_2));
            ecName_3 = cursor.getString(cursor.getColumnIndex(FIELD_EC_NAME_3));
            ecRelationship_3 = cursor.getString(cursor.getColumnIndex(FIELD_EC_RELATIONSHIP_3));
            ecPhoneNumber_3 = cursor.getString(cursor.getColumnIndex(FIELD_EC_PHONE_NUMBER_3));
            ecEmail_3 = cursor.getString(cursor.getColumnIndex(FIELD_EC_EMAIL_3));
            pinCode = cursor.getString(cursor.getColumnIndex(FIELD_PIN_CODE));
            isSetup = cursor.getInt(cursor.getColumnIndex(FIELD_IS_SETUP)) == 1;
            fullySetup = cursor.getInt(cursor.getColumnIndex(FIELD_FULLY_SETUP)) == 1;
        } else {
            // With no set-up row only isSetup is reset; the other cached fields keep whatever
            // values they already held.
            isSetup = false;
        }

        cursor.close();

        db.close();
    }

    /**
     * Inserts a new row holding only phone number and code, so every other column takes its
     * default from the CREATE statement. makeReady runs first so the fields set below update an
     * already loaded cache.
     */
    public void setup(String phoneNumber, String code) {
        makeReady();
        SQLiteDatabase db = helper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(FIELD_PHONE_NUMBER, phoneNumber);
        values.put(FIELD_CODE, code);

        long insertId = db.insert(PROFILE_TABLE, null, values);
        // insert returns -1 when the row could not be added, for example when the phone number
        // primary key already exists; the cache then stays as it was.
        if (insertId >= 0) {
            this.phoneNumber = phoneNumber;
            this.code = code;
            isSetup = true;
        }

        db.close();
    }

    /**
     * Rekeys the row identified by oldPhoneNumber. update returns the number of affected rows, so
     * the cache is updated only when a row matched.
     */
    public void updateSetup(String oldPhoneNumber, String phoneNumber, String code) {
        makeReady();
        SQLiteDatabase db = helper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(FIELD_PHONE_NUMBER, phoneNumber);
        values.put(FIELD_CODE, code);

        // The row is found by its old key only; unlike updateProfile this filter does not also
        // require isSetup = 1.
        String whereClause = FIELD_PHONE_NUMBER + "= ?";
        int updatedRows = db.update(PROFILE_TABLE, values, whereClause,
                                  new String[]{oldPhoneNumber});
        if (updatedRows > 0) {
            this.phoneNumber = phoneNumber;
            this.code = code;
            // A successful rekey also marks the cache as set up, whatever readValues had found
            // before.
            isSetup = true;
        }

        db.close();
    }

    /**
     * Replaces the PIN only when both the phone number and the current PIN match the stored row,
     * and returns true when a row changed. A stored NULL PIN never matches "= ?" in SQL, so this
     * returns false until a PIN has been written through updateProfile.
     */
    public boolean changePin(String phoneNumber, String oldPin, String newPin) {
        makeReady();
        SQLiteDatabase db = helper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(FIELD_PIN_CODE, newPin);

        String whereClause = FIELD_PHONE_NUMBER + "= ? AND " + FIELD_PIN_CODE + "= ?";
        int updatedRows = db.update(PROFILE_TABLE, values, whereClause,
                                    new String[]{phoneNumber, oldPin});

        // Reloads the whole cache whether or not the update matched, so pinCode reflects what is
        // now stored.
        readValues();
        return updatedRows > 0;
    }

    /**
     * Writes the editable columns for the row already set up, reusing the cached phone number and
     * code, so neither of them is changed by this call.
     */
    public void updateProfile(String name, String surname, String email,
            String bloodType, String specialNeeds, String organization,
            String organizationId, String language, String profilePicture,
            boolean signLanguage, String height, String weight,
            String ecName_1, String ecRelationship_1, String ecPhoneNumber_1,
            String ecEmail_1, String ecName_2, String ecRelationship_2,
            String ecPhoneNumber_2, String ecEmail_2, String ecName_3,
            String ecRelationship_3, String ecPhoneNumber_3, String ecEmail_3,
            String pinCode, boolean fullySetup) {
        makeReady();
        updateProfile(this.phoneNumber, name, surname, email, bloodType,
                specialNeeds, this.code, organization, organizationId,
                language, profilePicture, signLanguage, height, weight,
                ecName_1, ecRelationship_1, ecPhoneNumber_1, ecEmail_1,
                ecName_2, ecRelationship_2, ecPhoneNumber_2, ecEmail_2,
                ecName_3, ecRelationship_3, ecPhoneNumber_3, ecEmail_3,
                pinCode, fullySetup);
    }

    /**
     * Updates every column except the phone number, which is only used to find the row, and only
     * in a row that also has isSetup = 1.
     */
    private void updateProfile(String oldPhoneNumber, String name,
            String surname, String email, String bloodType,
            String specialNeeds, String code, String organization,
            String organizationId, String language, String profilePicture,
            boolean signLanguage, String height, String weight,
            String ecName_1, String ecRelationship_1, String ecPhoneNumber_1,
            String ecEmail_1, String ecName_2, String ecRelationship_2,
            String ecPhoneNumber_2, String ecEmail_2, String ecName_3,
            String ecRelationship_3, String ecPhoneNumber_3, String ecEmail_3,
            String pinCode, boolean fullySetup) {
        makeReady();
        SQLiteDatabase db = helper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(FIELD_NAME, name);
        values.put(FIELD_SURNAME, surname);
        values.put(FIELD_EMAIL, email);
        values.put(FIELD_BLOOD_TYPE, bloodType);
        values.put(FIELD_SPECIAL, specialNeeds);
        values.put(FIELD_CODE, code);
        values.put(FIELD_ORGANIZATION, organization);
        values.put(FIELD_ORGANIZATION_ID, organizationId);
        values.put(FIELD_LANGUAGE, language);
        values.put(FIELD_PROFILE_PICTURE, profilePicture);
        // Stored as 1 or 0, matching the nonzero test readValues uses for this column.
        values.put(FIELD_SIGN_LANGUAGE, signLanguage ? 1 : 0);
        values.put(FIELD_HEIGHT, height);
        values.put(FIELD_WEIGHT, weight);
        values.put(FIELD_EC_NAME_1, ecName_1);
        values.put(FIELD_EC_RELATIONSHIP_1, ecRelationship_1);
        values.put(FIELD_EC_PHONE_NUMBER_1, ecPhoneNumber_1);
        values.put(FIELD_EC_EMAIL_1, ecEmail_1);
        values.put(FIELD_EC_NAME_2, ecName_2);
        values.put(FIELD_EC_RELATIONSHIP_2, ecRelationship_2);
        values.put(FIELD_EC_PHONE_NUMBER_2, ecPhoneNumber_2);
        values.put(FIELD_EC_EMAIL_2, ecEmail_2);
        values.put(FIELD_EC_NAME_3, ecName_3);
        values.put(FIELD_EC_RELATIONSHIP_3, ecRelationship_3);
        values.put(FIELD_EC_PHONE_NUMBER_3, ecPhoneNumber_3);
        values.put(FIELD_EC_EMAIL_3, ecEmail_3);
        values.put(FIELD_PIN_CODE, pinCode);
        values.put(FIELD_FULLY_SETUP, fullySetup);

        String whereClause =
                FIELD_PHONE_NUMBER + "= ? AND " + FIELD_IS_SETUP + "= ?";
        int updatedRows = db.update(PROFILE_TABLE, values, whereClause,
                new String[] { oldPhoneNumber, "1" });
        // The cache is changed only when exactly one row was updated; if none match, the fields
        // keep their old values even though the caller's data was not saved.
        if (updatedRows == 1) {
            this.name = name;
            this.surname = surname;
            this.email = email;
            this.bloodType = bloodType;
            this.specialNeeds = specialNeeds;
            this.code = code;
            this.organization = organization;
            this.organizationId = organizationId;
            this.language = language;
            this.profilePicture = profilePicture;
            this.signLanguage = signLanguage;
            this.height = height;
            this.weight = weight;
            this.ecName_1 = ecName_1;
            this.ecRelationship_1 = ecRelationship_1;
            this.ecPhoneNumber_1 = ecPhoneNumber_1;
            this.ecEmail_1 = ecEmail_1;
            this.ecName_2 = ecName_2;
            this.ecRelationship_2 = ecRelationship_2;
            this.ecPhoneNumber_2 = ecPhoneNumber_2;
            this.ecEmail_2 = ecEmail_2;
            this.ecName_3 = ecName_3;
            this.ecRelationship_3 = ecRelationship_3;
            this.ecPhoneNumber_3 = ecPhoneNumber_3;
            this.ecEmail_3 = ecEmail_3;
            this.pinCode = pinCode;
            this.fullySetup = fullySetup;
        }

        db.close();
    }

    /**
     * Like every getter below, this loads the row on first use and then returns the cached value
     * without touching the database.
     */
    public String getName() {
        makeReady();
        return name;
    }

    @Override
    public String getPhoneNumber() {
        makeReady();
        return phoneNumber;
    }

    public String getEmail() {
        makeReady();
        return email;
    }

    public String getBloodType() {
        makeReady();
        return bloodType;
    }

    public String getCode() {
        makeReady();
        return code;
    }

    /**
     * Returns false both when no row with isSetup = 1 was found and before any setup call has
     * succeeded.
     */
    public boolean isSetup() {
        makeReady();
        return isSetup;
    }

    public boolean isFullySetup() {
        makeReady();
        return fullySetup;
    }

    /**
     * Only forces the first read, which opens the database through the helper.
     */
    public void ensureCreated() {
        makeReady();
    }

    public String getSpecialNeeds() {
        makeReady();
        return specialNeeds;
    }

    public String getSurname() {
        makeReady();
        return surname;
    }

    public String getOrganization() {
        makeReady();
        return organization;
    }

    public String getOrganizationId() {
        makeReady();
        return organizationId;
    }

    public String getLanguage() {
        makeReady();
        return language;
    }

    public String getProfilePicture() {
        makeReady();
        return profilePicture;
    }

    public boolean isSignLanguage() {
        makeReady();
        return signLanguage;
    }

    public String getHeight() {
        makeReady();
        return height;
    }

    public String getWeight() {
        makeReady();
        return weight;
    }

    public String getEcName_1() {
        makeReady();
        return ecName_1;
    }

    public String getEcRelationship_1() {
        makeReady();
        return ecRelationship_1;
    }

    public String getEcPhoneNumber_1() {
        makeReady();
        return ecPhoneNumber_1;
    }

    public String getEcEmail_1() {
        makeReady();
        return ecEmail_1;
    }

    public String getEcName_2() {
        makeReady();
        return ecName_2;
    }

    public String getEcRelationship_2() {
        makeReady();
        return ecRelationship_2;
    }

    public String getEcPhoneNumber_2() {
        makeReady();
        return ecPhoneNumber_2;
    }

    public String getEcEmail_2() {
        makeReady();
        return ecEmail_2;
    }

    public String getEcName_3() {
        makeReady();
        return ecName_3;
    }

    public String getEcRelationship_3() {
        makeReady();
        return ecRelationship_3;
    }

    public String getEcPhoneNumber_3() {
        makeReady();
        return ecPhoneNumber_3;
    }

    public String getEcEmail_3() {
        makeReady();
        return ecEmail_3;
    }

    public String getPinCode() {
        makeReady();
        return pinCode;
    }

    /**
     * Passing false makes the next getter or writer run readValues again; passing true skips the
     * pending read and leaves the fields at their current values.
     */
    public void setReadOnce(boolean readOnce) {
        this.readOnce = readOnce;
    }

    /**
     * Built entirely from the cache after one makeReady call. The sign language flag is sent as
     * the text "true" or "false" through string concatenation.
     */
    @Override
    public ProfileMessage getProfileMessage() {
        makeReady();
        ProfileMessage profileMessage = new ProfileMessage(phoneNumber, name, surname,
                                                           email, getLanguage(), organization,
                                                           organizationId, bloodType,
                                                           "" + signLanguage, height, weight, specialNeeds
        );
        profileMessage.setContact1(ecName_1, ecRelationship_1, ecPhoneNumber_1, ecEmail_1);
        profileMessage.setContact2(ecName_2, ecRelationship_2, ecPhoneNumber_2, ecEmail_2);
        profileMessage.setContact3(ecName_3, ecRelationship_3, ecPhoneNumber_3, ecEmail_3);
        return profileMessage;
    }

    /**
     * The profilePicture column holds a JSON object text. This returns null when that column is
     * null or the text is not valid JSON, because the parse error is swallowed and picture stays
     * null.
     */
    @Override
    public ImageBase64Message getProfileImageMessage() {
        ProfilePicture picture = null;
        // The getter runs makeReady, so this method loads the row too even though it never calls
        // makeReady directly.
        String pictureJson = getProfilePicture();
        if (pictureJson != null) {
            try {
                picture = new ProfilePicture(new JSONObject(pictureJson));
            } catch (JSONException ignored) {
            }
        }
        if (picture != null) {
            return new ImageBase64Message(picture.getFileName(), picture.getEncoded());
        } else {
            return null;
        }
    }
}
