/*
 * Runs start-up checks and sends the user to the next screen. If the device is online, has GPS or
 * network location on, has no mock location (unless the app is in debug mode) and holds the four
 * runtime permissions, it moves on to ButtonActivity. Otherwise onCreate opens WelcomeActivity. A
 * failed device check also shows an emergency-call dialog and a retry area. Calls start with
 * ACTION_CALL and then close this screen.
 */
package com.fentevik.caller.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentevik.caller.R;
import com.fentevik.caller.common.Caller;
import com.fentevik.caller.common.DeviceManager;
import com.fentevik.caller.fragments.TelephoneCallDialog;

import pub.devrel.easypermissions.EasyPermissions;

public class SplashActivity extends Activity implements TelephoneCallDialog.TelephoneCaller {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        // Any false result goes to WelcomeActivity, including the case where only permissions are
        // missing and no error is shown.
        if (checkDeviceStateAndPermissions()) {
            startButtonActivity();
        } else {
            final Intent intent = new Intent(this, WelcomeActivity.class);
            startActivity(intent);
            // Finishing removes the splash screen from the back stack.
            finish();
        }
    }

    /**
     * Takes a View so it can serve as a click handler. When a check fails it leaves the error on
     * screen and stays here.
     */
    public void checkDeviceStateAndPermissions(View v) {
        if (checkDeviceStateAndPermissions()) {
            startButtonActivity();
        }
    }

    public boolean checkDeviceStateAndPermissions() {
        // The retry area is hidden first, so a check that now passes leaves no stale error
        // visible.
        hideRetry();

        if (!DeviceManager.isDeviceOnline(this)) {
            showStartupError(this.getString(R.string.device_offline));
            return false;
        } else if (!DeviceManager.isGpsActive(this) && !DeviceManager.isNetworkLocationActive(this)) {
            showStartupError(this.getString(R.string.gps_disabled));
            return false;
        }

        Caller app = (Caller) getApplicationContext();
        // Checked only after connectivity and location pass, so at most one error is shown per
        // call; debug mode lets mock locations through.
        if (DeviceManager.isMockEnabled(this) && !app.isInDebugMode()) {
            showStartupError(this.getString(R.string.mock_enabled));
            return false;
        }

        // Missing permissions return false without calling showStartupError.
        return EasyPermissions.hasPermissions(this,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
    }

    private void showStartupError(String errorMessage) {
        telephoneCallDialog(errorMessage);
        showRetry(errorMessage);
    }


    private void startButtonActivity() {
        // When checkPlayServices returns false, nothing starts and this activity stays open.
        if (DeviceManager.checkPlayServices(this)) {
            Intent intent = new Intent(this, ButtonActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void showRetry(String errorMsg) {
        LinearLayout buttonLayout = findViewById(R.id.btnLayout);
        TextView errorInfo = findViewById(R.id.txtErrorInfo);
        errorInfo.setText(errorMsg);
        buttonLayout.setVisibility(View.VISIBLE);
    }

    private void hideRetry() {
        LinearLayout buttonLayout = findViewById(R.id.btnLayout);
        buttonLayout.setVisibility(View.INVISIBLE);
    }

    private void telephoneCallDialog(String instructions) {
        // Offers the default emergency number with the error text as instructions, passing this
        // activity as the TelephoneCaller.
        TelephoneCallDialog dialog = TelephoneCallDialog.newInstance(this,
                getString(R.string.default_emergency_number),
                instructions,
                null);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        dialog.show(ft, "");
    }

    public void doCancel(View view) {
        // Calls the superclass back handling directly, skipping any onBackPressed override.
        super.onBackPressed();
    }

    @SuppressLint("MissingPermission")
    @Override
    public void makeTelephoneCall(String phoneNumber) {
        // ACTION_CALL places the call directly rather than opening the dialer; the splash screen
        // then finishes.
        Intent telephoneCallIntent = new Intent(Intent.ACTION_CALL);
        telephoneCallIntent.setData(Uri.parse("tel:" + phoneNumber));
        startActivity(telephoneCallIntent);
        finish();
    }

}
