/*
 * Reads and writes single app settings in the default shared preferences, one key per setter and
 * getter pair, so any caller holding a Context sees the same values. Writes use apply, which
 * updates the in-memory copy at once and writes to disk in the background, so a read right after a
 * set sees the new value. Each getter supplies its own default for a missing key, and these
 * differ: an empty string for most text, -1 for the version, true for speaker mode, 0 for resource
 * ids and counters, and a caller-given value for the three phone-field codes.
 */
package com.fentevik.caller.common;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferencesHelper {

    public static void saveTrackJSONData(Context context, String track) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("jsonString", track)
                .apply();
    }

    /**
     * Returns an empty string when nothing was saved, so an unsaved track and an empty one look
     * the same.
     */
    public static String getTrackJSONData(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("jsonString", "");
    }

    /**
     * Stored under the key gmcRegId, and the getter below reads that same key, so any other reader
     * must use this spelling.
     */
    public static void saveGcmRegId(Context context, String id) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("gmcRegId", id)
                .apply();
    }

    public static String getGcmRegId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("gmcRegId", "");
    }

    public static void saveAppVersionId(Context context, int version) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putInt("appId", version)
                .apply();
    }

    /**
     * Returns -1 when no version has been saved, which keeps a missing value distinct from a
     * stored version 0.
     */
    public static int getAppVersionId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("appId", -1);
    }

    public static void setSpeakerMode(Context context, boolean mode) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean("isSpeaker", mode)
                .apply();
    }

    /**
     * Defaults to true, so speaker mode counts as on until false is stored.
     */
    public static boolean isSpeakerMode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("isSpeaker", true);
    }

    public static void setCameraMode(Context context, String mode) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("CameraName", mode)
                .apply();
    }

    /**
     * An empty string means no camera name has been stored.
     */
    public static String getCameraMode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("CameraName", "");
    }

    public static void setRegistrationStatus(Context context, boolean isRegistered) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean("isRegistered", isRegistered)
                .apply();
    }

    /**
     * Reads false until setRegistrationStatus stores true.
     */
    public static boolean isRegistered(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("isRegistered", false);
    }

    /**
     * Persisted apart from the in-memory test-call flag held by the application class, and the
     * shown code does not link the two.
     */
    public static void setFlagToDoTestCall(Context context, boolean isTest) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean("doTestCall", isTest)
                .apply();
    }

    public static boolean isFlagToDoTestCall(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("doTestCall", false);
    }

    public static void setOrganizationName(Context context, String organisationName) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("organizationName", organisationName)
                .apply();
    }

    public static String getOrganizationName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("organizationName", "");
    }

    public static void setCountryFlag(Context context, int resourceId) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putInt("countryFlag", resourceId)
                .apply();
    }

    /**
     * Returns 0 when unset, and 0 is never a valid Android resource id, so it can serve as a "no
     * flag" marker.
     */
    public static int getCountryFlag(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("countryFlag", 0);
    }

    public static void setCountryISOCode(Context context, String isoCode) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("countryISOCode", isoCode)
                .apply();
    }

    public static String getCountryISOCode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("countryISOCode", "");
    }

    public static void setPhoneNumber(Context context, String digits) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("phoneNumber", digits)
                .apply();
    }

    public static String getPhoneNumber(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("phoneNumber", "");
    }

    public static void setRegistrationStatusCode(Context context, int statusCode) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putInt("statusCode", statusCode)
                .apply();
    }

    /**
     * Returns 0 when no status code has been stored, so a stored 0 cannot be told apart from a
     * missing one.
     */
    public static int getRegistrationStatusCode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("statusCode", 0);
    }

    public static void setPhoneNumberFieldISOCode1(Context context, String isoCode) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("code1", isoCode)
                .apply();
    }

    /**
     * The caller passes the fallback because no single default fits every field. It is returned
     * only while the key code1 is absent.
     */
    public static String getPhoneNumberFieldISOCode1(Context context, String defaultFlagISOCode) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("code1", defaultFlagISOCode);
    }

    /**
     * The keys flagResID1 to flagResID3 hold one flag resource per phone field, parallel to code1
     * to code3.
     */
    public static void setPhoneNumberFiledFlag1(Context context, int resourceId) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putInt("flagResID1", resourceId)
                .apply();
    }

    public static int getPhoneNumberFiledFlag1(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("flagResID1", 0);
    }

    public static void setPhoneNumberFieldISOCode2(Context context, String isoCode) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("code2", isoCode)
                .apply();
    }

    /**
     * Works like the first field's getter but reads the key code2.
     */
    public static String getPhoneNumberFieldISOCode2(Context context, String defaultFlagISOCode) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("code2", defaultFlagISOCode);
    }

    public static void setPhoneNumberFiledFlag2(Context context, int resourceId) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putInt("flagResID2", resourceId)
                .apply();
    }

    /**
     * Returns 0 when no flag has been stored for the second field.
     */
    public static int getPhoneNumberFiledFlag2(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("flagResID2", 0);
    }

    public static void setPhoneNumberFieldISOCode3(Context context, String isoCode) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("code3", isoCode)
                .apply();
    }

    /**
     * Works like the first field's getter but reads the key code3.
     */
    public static String getPhoneNumberFieldISOCode3(Context context, String defaultFlagISOCode) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("code3", defaultFlagISOCode);
    }

    public static void setPhoneNumberFiledFlag3(Context context, int resourceId) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putInt("flagResID3", resourceId)
                .apply();
    }

    /**
     * Returns 0 when no flag has been stored for the third field.
     */
    public static int getPhoneNumberFiledFlag3(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("flagResID3", 0);
    }

    /**
     * Stores the given count as it is; any incrementing happens in the caller's read-then-write.
     */
    public static void setEcCounter(Context context, int count) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putInt("ecCounter", count)
                .apply();
    }

    /**
     * Returns 0 when no count has been stored.
     */
    public static int getEcCounter(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("ecCounter", 0);
    }
}
