/*
 * Tells the user they declined the license: onBack reopens LicenseActivity and closes this screen,
 * while onExit only closes it, and LicenseActivity has already finished itself before opening this
 * one.
 */
package com.fentevik.caller.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fentevik.caller.R;
import com.fentevik.caller.common.Helper;

public class LicenseMessageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license_message);

        Helper.fixActionBar(getActionBar());
    }

    public void onBack(View view) {
        Intent buttonIntent = new Intent(this, LicenseActivity.class);
        startActivity(buttonIntent);
        finish();
    }

    public void onExit(View view) {
        finish();
    }
}
