/*
 * Checks e-mail addresses and phone numbers with Android's built-in patterns, and uses
 * libphonenumber to validate a number for a given region or turn it into E.164 form.
 */
package com.fentevik.caller.common;

import android.text.TextUtils;
import android.util.Patterns;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

public class Validator {

    /**
     * An empty or null value fails before the pattern is tried; otherwise the entire text must
     * match the platform e-mail pattern.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target)
                                                                   .matches();
    }

    /**
     * Only checks that the text looks like a phone number; no region rules are applied.
     */
    public static boolean isValidPhoneNumber(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.PHONE.matcher(target).matches();
    }

    /**
     * countryCode is the default region used to read numbers without a leading '+'. The number is
     * formatted as E.164 and parsed again before isValidNumber runs, and any parse failure leaves
     * the result false.
     */
    public static boolean isValidPhoneNumber(String phoneNumber, String countryCode) {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        boolean isValid = false;

        try {
            PhoneNumber numberProto = phoneNumberUtil.parse(phoneNumber, countryCode);
            String e164Format = phoneNumberUtil.format(numberProto, PhoneNumberFormat.E164);
            // Validate the number re-parsed from its E.164 form
            PhoneNumber numberProto1 = phoneNumberUtil.parse(e164Format, countryCode);
            isValid = phoneNumberUtil.isValidNumber(numberProto1);
        } catch (NumberParseException e) {
            e.printStackTrace();
        }

        return isValid;
    }

    /**
     * Returns the number in E.164 form, such as "+" followed by country code and national digits,
     * or an empty string when parsing fails. The number is not checked for validity, so a
     * parseable but invalid number still returns a string.
     */
    public static String formatNumberE164(String phoneNumber, String countryCode) {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        String numberE164 = "";

        try {
            PhoneNumber numberProto = phoneNumberUtil.parse(phoneNumber, countryCode);

            String e164Format = phoneNumberUtil.format(numberProto, PhoneNumberFormat.E164);
            numberE164 = e164Format;
        } catch (NumberParseException e) {
            e.printStackTrace();
        }

        return numberE164;
    }
}
