// Stand-in for the country picker library com.mukesh.countrypicker (not served by any registry
// reached here): countries and dial codes from libphonenumber, names from the platform's locale
// data, a plain list dialog to pick one.
package com.mukesh.countrypicker;

import android.app.AlertDialog;
import android.content.Context;
import android.telephony.TelephonyManager;

import androidx.fragment.app.FragmentManager;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class CountryPicker {
    /** Context from the latest Builder.with, for flag look-ups by pickers built without one. */
    private static Context shared;
    private static List<Country> countries;

    private final Context context;
    private final OnCountryPickerListener listener;

    private CountryPicker(Builder builder) {
        context = builder.context;
        listener = builder.listener;
    }

    public interface OnCountryPickerListener {
        void onSelectCountry(Country country);
    }

    public static class Builder {
        private Context context;
        private OnCountryPickerListener listener;

        /** Only keeps the reference: callers may pass an activity that is not attached yet. */
        public Builder with(Context context) {
            this.context = context;
            shared = context;
            return this;
        }

        public Builder listener(OnCountryPickerListener listener) {
            this.listener = listener;
            return this;
        }

        public CountryPicker build() {
            return new CountryPicker(this);
        }
    }

    /** Every region libphonenumber supports, sorted by display name. */
    private static synchronized List<Country> countries() {
        if (countries == null) {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            List<Country> list = new ArrayList<>();
            for (String region : util.getSupportedRegions()) {
                list.add(new Country(region, new Locale("", region).getDisplayCountry(),
                        "+" + util.getCountryCodeForRegion(region)));
            }
            Collator collator = Collator.getInstance();
            Collections.sort(list, (a, b) -> collator.compare(a.name, b.name));
            countries = list;
        }
        return countries;
    }

    static int flagFor(String code) {
        Context c = shared;
        if (c != null) {
            Context app = c.getApplicationContext();
            if (app != null) {
                shared = c = app;
            }
            int id = c.getResources().getIdentifier(
                    "flag_" + code.toLowerCase(Locale.US), "drawable", c.getPackageName());
            if (id != 0) {
                return id;
            }
        }
        return android.R.drawable.ic_menu_mapmode;
    }

    /** Lists the countries as "Name (+code)" in a dialog; the chosen one goes to the listener. */
    public void showDialog(FragmentManager fragmentManager) {
        List<Country> list = countries();
        String[] items = new String[list.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = list.get(i).name + " (" + list.get(i).getDialCode() + ")";
        }
        new AlertDialog.Builder(context)
                .setItems(items, (dialog, which) -> {
                    if (listener != null) {
                        listener.onSelectCountry(list.get(which));
                    }
                })
                .show();
    }

    /** The SIM's country, or null when there is none or it is unknown. */
    public Country getCountryFromSIM() {
        TelephonyManager manager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null ? null : getCountryByISO(manager.getSimCountryIso());
    }

    /** The country with this ISO 3166 alpha-2 code (any case), or null when unknown. */
    public Country getCountryByISO(String iso) {
        for (Country country : countries()) {
            if (country.getCode().equalsIgnoreCase(iso)) {
                return country;
            }
        }
        return null;
    }
}
