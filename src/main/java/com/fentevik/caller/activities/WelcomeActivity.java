/*
 * Shows the welcome layout. goToPermissionScreen opens Wizard and finishes this activity, so
 * pressing back from the wizard does not return to the welcome screen.
 */
package com.fentevik.caller.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.fentevik.caller.R;

public class WelcomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
    }

    public void goToPermissionScreen(View v) {
        final Intent permissionIntent = new Intent(this, Wizard.class);
        startActivity(permissionIntent);
        finish();
    }

}
