// Stand-in for the country picker library com.mukesh.countrypicker (not served by any registry
// reached here): one country as the app reads it.
package com.mukesh.countrypicker;

public class Country {
    private final String code;
    private final String dialCode;
    final String name;

    Country(String code, String name, String dialCode) {
        this.code = code;
        this.name = name;
        this.dialCode = dialCode;
    }

    /** ISO 3166 alpha-2 code, upper case. */
    public String getCode() {
        return code;
    }

    /** "+" and the country calling code, such as "+1". */
    public String getDialCode() {
        return dialCode;
    }

    /** The app's drawable flag_<code>, else a plain framework placeholder; looked up on each call. */
    public int getFlag() {
        return CountryPicker.flagFor(code);
    }
}
