/*
 * Shows the license text, rendered from bundled markdown with its stylesheet, and routes the user
 * onward. Agreeing makes sure a profile exists and opens ButtonActivity, while disagreeing opens
 * LicenseMessageActivity, and both then finish this screen. When it is launched with the boolean
 * extra "fromButtonView" set to true, the agree and disagree buttons are hidden and a back button
 * is shown, so the license can be read but not answered again.
 */
package com.fentevik.caller.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.fentevik.caller.R;
import com.fentevik.caller.common.Caller;
import com.fentevik.caller.common.Helper;
import com.fentevik.caller.common.Profile;
import com.fentevik.caller.common.View.MarkdownView;

public class LicenseActivity extends Activity {
    private boolean fromButtonView = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);
        MarkdownView licenseView = findViewById(R.id.licenseText);

        licenseView.loadMarkdownFromAssets("license.md", "license.css");
        Helper.fixActionBar(getActionBar());

        // Both checks are needed: getExtras() is null when the intent carries no extras, and
        // without the key the flag stays false.
        if (getIntent().getExtras() != null && getIntent().hasExtra("fromButtonView")) {
            fromButtonView = getIntent().getExtras().getBoolean("fromButtonView");
        }

        if (fromButtonView) {
            changeView();
        }
    }

    private void changeView() {
        LinearLayout buttonLayout = findViewById(R.id.btnLayout);
        // INVISIBLE rather than GONE keeps the hidden buttons' space in the layout.
        buttonLayout.setVisibility(View.INVISIBLE);
        LinearLayout backButtonLayout = findViewById(R.id.backBtnLayout);
        backButtonLayout.setVisibility(View.VISIBLE);
    }

    public void onAgree(View view) {
        Caller caller = (Caller)getApplicationContext();
        Profile profile = caller.getProfile();

        // The profile is ensured before ButtonActivity starts, and finish() drops the license
        // screen from the back stack.
        profile.ensureCreated();

        Intent buttonIntent = new Intent(this, ButtonActivity.class);
        startActivity(buttonIntent);
        finish();
    }

    public void onDisagree(View view) {
        Intent buttonIntent = new Intent(this, LicenseMessageActivity.class);
        startActivity(buttonIntent);
        finish();
    }

    public void doLicenseBack(View v) {
        super.onBackPressed();
    }
}
