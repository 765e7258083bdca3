/*
 * Builds, once per process, the item lists for language and blood-type spinners from string
 * resources and literals, and shares them through a lazily created singleton. Each list starts
 * with a prompt entry at index 0.
 */
package com.fentevik.caller.common;

import android.content.Context;

import com.fentevik.caller.R;

import java.util.ArrayList;
import java.util.List;

public class SpinnerHelper {
    /**
     * Position of the "other" entry in the languages list: 0 is the prompt, 1 to 5 are English,
     * Spanish, German, Italian and French, and 6 is other. It must move whenever entries are added
     * before it.
     */
    public static final int OTHER_LANGUAGE_INDEX = 6;

    private static SpinnerHelper instance = null;
    /**
     * Static so the load methods can read resources; it holds the context passed in when the
     * single instance was created.
     */
    private static Context mContext;

    private List<String> languages;
    private List<String> bloodTypes;

    private SpinnerHelper(Context context) {
        mContext = context;
        loadLanguages();
        loadBloodTypes();
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static SpinnerHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SpinnerHelper(context);
        }
        return instance;
    }

    /**
     * The null check means the list is built only once, even if this method were called again.
     */
    private void loadLanguages() {
        if (languages == null) {
            languages = new ArrayList<>();
            languages.add(mContext.getString(R.string.select_language));
            languages.add(mContext.getString(R.string.english));
            languages.add(mContext.getString(R.string.spanish));
            languages.add(mContext.getString(R.string.german));
            languages.add(mContext.getString(R.string.italian));
            languages.add(mContext.getString(R.string.french));
            languages.add(mContext.getString(R.string.other));
        }
    }

    /**
     * Index 0 is a resource prompt; the eight blood-group labels that follow are fixed literals
     * and are not translated.
     */
    private void loadBloodTypes() {
        if (bloodTypes == null) {
            bloodTypes = new ArrayList<>();
            bloodTypes.add(mContext.getString(R.string.select_blood_type));
            bloodTypes.add("A+");
            bloodTypes.add("A-");
            bloodTypes.add("B+");
            bloodTypes.add("B-");
            bloodTypes.add("AB+");
            bloodTypes.add("AB-");
            bloodTypes.add("O+");
            bloodTypes.add("O-");
        }
    }

    /**
     * Returns the stored list itself, so changes made by a caller are seen by every later caller.
     */
    public List<String> getLanguages() {
        return languages;
    }

    public List<String> getBloodTypes() {
        return bloodTypes;
    }
}
