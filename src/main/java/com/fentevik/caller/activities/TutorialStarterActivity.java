/*
 * Entry screen for the tutorial with its title bar hidden. gotoTutorialHelper opens
 * TutorialActivity and closes this screen; doSkip only closes it.
 */
package com.fentevik.caller.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fentevik.caller.R;

public class TutorialStarterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helper_starter);
        // Hide the Title bar
        if (getActionBar() != null) {
            getActionBar().hide();
        }
    }

    public void gotoTutorialHelper(View v) {
        final Intent helperIntent = new Intent(this, TutorialActivity.class);
        startActivity(helperIntent);
        // Finishing here means leaving the tutorial does not come back to this screen.
        finish();
    }

    public void doSkip(View view) {
        finish();
    }
}
