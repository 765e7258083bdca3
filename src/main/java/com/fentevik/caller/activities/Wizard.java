/*
 * Walks the user through granting call, fine location, camera and audio permissions before it
 * opens ButtonActivity. onCreate marks the rows whose permission is already held, and it goes
 * straight on when all four are held. Otherwise the enable button requests the first missing
 * permission. Each grant that EasyPermissions reports back marks its row and calls
 * enablePermission again to request the next one. A permanent denial sends the user to the app
 * settings screen, and coming back from it re-runs the check. permissionAllowedIndex is the shared
 * step state: it holds a request code (1 to 4) after checks and grants, but a zero-based position
 * (0 to 3) inside enablePermission.
 */
package com.fentevik.caller.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentevik.caller.R;
import com.fentevik.caller.common.Caller;
import com.fentevik.caller.common.DeviceManager;
import com.fentevik.caller.common.View.CustomDialog;
import com.fentevik.caller.fragments.TelephoneCallDialog;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements PermissionCallbacks so EasyPermissions can report grants and denials back here, and
 * TelephoneCaller so a TelephoneCallDialog shown from here places its call through
 * makeTelephoneCall.
 */
public class Wizard extends AppCompatActivity implements EasyPermissions.PermissionCallbacks,
        TelephoneCallDialog.TelephoneCaller {

    /**
     * The view fields are filled by Wizard_ViewBinding during ButterKnife.bind and are null again
     * after its unbind.
     */
    @BindView(R.id.txtPhonePermission)
    TextView txtPhonePermission;
    @BindView(R.id.txtLocationPermission)
    TextView txtLocationPermission;
    @BindView(R.id.txtCameraPermission)
    TextView txtCameraPermission;
    @BindView(R.id.txtAudioPermission)
    TextView txtAudioPermission;
    @BindView(R.id.btnEnablePermissions)
    Button btnEnablePermissions;
    @BindView(R.id.txtWhyWeNeedThese)
    TextView txtWhyWeNeedThese;
    @BindView(R.id.btnCancel)
    TextView btnCancel;

    /**
     * The request codes are consecutive from 1 in the same order as PERMISSIONS, because
     * enablePermission subtracts one to get the switch position 0 to 3; reordering either side
     * breaks that mapping.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;
    private static final int MY_PERMISSIONS_REQUEST_FINE_LOCATION = MY_PERMISSIONS_REQUEST_CALL_PHONE + 1;
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = MY_PERMISSIONS_REQUEST_FINE_LOCATION + 1;
    private static final int MY_PERMISSIONS_REQUEST_AUDIO = MY_PERMISSIONS_REQUEST_CAMERA + 1;

    /**
     * Passed whole to hasPermissions, which is true only when every one of the four is held.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CALL_PHONE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO};

    /**
     * Loaded once in onCreate and replayed on whichever row was just granted.
     */
    private Animation vibrateAnimation;

    /**
     * Each granted check in checkForPermissions overwrites this value, so the last hit in list
     * order wins; for example, with phone and camera held but location not, it ends at 3, the
     * camera code.
     */
    private int permissionAllowedIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard);
        // Binding has to happen before checkForPermissions, which touches the row views.
        ButterKnife.bind(this);

        vibrateAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in_out);

        checkForPermissions();
    }

    private void checkForPermissions() {
        Log.i("tag", "checkForPermissions: ");
        // A held permission keeps its own icon on the left and gets the granted marker on the
        // right (the arguments are left, top, right, bottom).
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CALL_PHONE)) {

            txtPhonePermission.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_smartphone_call,
                    0, R.drawable.ic_permission_white, 0);
            permissionAllowedIndex = MY_PERMISSIONS_REQUEST_CALL_PHONE;
        }

        if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {

            txtLocationPermission.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_location,
                    0, R.drawable.ic_permission_white, 0);
            permissionAllowedIndex = MY_PERMISSIONS_REQUEST_FINE_LOCATION;
        }

        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            txtCameraPermission.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_photo_camera,
                    0, R.drawable.ic_permission_white, 0);
            permissionAllowedIndex = MY_PERMISSIONS_REQUEST_CAMERA;
        }

        if (EasyPermissions.hasPermissions(this, Manifest.permission.RECORD_AUDIO)) {
            txtAudioPermission.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_microphone,
                    0, R.drawable.ic_permission_white, 0);
            permissionAllowedIndex = MY_PERMISSIONS_REQUEST_AUDIO;
        }

        // If all four are held, the wizard is skipped; startButtonActivity may finish this
        // activity before it is ever seen.
        if (EasyPermissions.hasPermissions(this, PERMISSIONS)) {
            btnEnablePermissions.setText(getString(R.string.continue_));
            startButtonActivity();
        }


    }

    /**
     * Asks for the first missing permission in list order.
     */
    @OnClick(R.id.btnEnablePermissions)
    public void enablePermission() {
        // When all are held, the switch below still runs with the index unchanged, but any request
        // method it reaches finds its permission held and requests nothing.
        if (EasyPermissions.hasPermissions(this, PERMISSIONS)) {
            startButtonActivity();
        } else {
            // The else-if chain picks only the first missing permission; for example, with phone
            // held and location missing, the index becomes 2 - 1 = 1, so case 1 calls
            // locationPermission.
            if (!EasyPermissions.hasPermissions(this, Manifest.permission.CALL_PHONE)) {
                permissionAllowedIndex = MY_PERMISSIONS_REQUEST_CALL_PHONE - 1;
            } else if (!EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                permissionAllowedIndex = MY_PERMISSIONS_REQUEST_FINE_LOCATION - 1;
            } else if (!EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
                permissionAllowedIndex = MY_PERMISSIONS_REQUEST_CAMERA - 1;
            } else if (!EasyPermissions.hasPermissions(this, Manifest.permission.RECORD_AUDIO)) {
                permissionAllowedIndex = MY_PERMISSIONS_REQUEST_AUDIO - 1;
            }
        }

        // Only 0 to 3 match a case; a leftover request code such as 4 from checkForPermissions
        // matches nothing and does nothing.
        switch (permissionAllowedIndex) {
            case 0:
                phonePermission();
                break;
            case 1:
                locationPermission();
                break;
            case 2:
                cameraPermission();
                break;
            case 3:
                audioPermission();
                break;
        }

    }

    /**
     * Tapping a row requests just that permission, outside list order, and does nothing if it is
     * already held.
     */
    @OnClick(R.id.txtPhonePermission)
    public void PHONE() {
        phonePermission();
    }

    @OnClick(R.id.txtCameraPermission)
    public void CAMERA() {

        cameraPermission();
    }

    @OnClick(R.id.txtLocationPermission)
    public void LOCATION() {
        locationPermission();

    }

    @OnClick(R.id.txtAudioPermission)
    public void AUDIO() {
        audioPermission();
    }

    /**
     * Cancel runs the same device checks as continuing, so it can open ButtonActivity even without
     * the permissions.
     */
    @OnClick(R.id.btnCancel)
    public void doCancelPermissions() {
        startButtonActivity();
    }

    @OnClick(R.id.txtWhyWeNeedThese)
    public void whyWeNeedThese() {
        whyDoWeNeedTheseDialog();
    }

    /**
     * Each grant leads to the next request through enablePermission, so the user is walked through
     * the permissions one by one; once all are granted, enablePermission goes on to
     * startButtonActivity.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> list) {
        // Stops the pulse on any earlier row so that only the newly granted one animates.
        clearAnimation();
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CALL_PHONE:
                permissionAllowedIndex = MY_PERMISSIONS_REQUEST_CALL_PHONE;
                txtPhonePermission.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_smartphone_call,
                        0, R.drawable.ic_permission_white, 0);
                txtPhonePermission.startAnimation(vibrateAnimation);
                // Moves the walk-through on to the next missing permission, or out of the wizard
                // once none are missing.
                enablePermission();
                break;
            case MY_PERMISSIONS_REQUEST_FINE_LOCATION:
                permissionAllowedIndex = MY_PERMISSIONS_REQUEST_FINE_LOCATION;
                txtLocationPermission.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_location,
                        0, R.drawable.ic_permission_white, 0);
                txtLocationPermission.startAnimation(vibrateAnimation);
                enablePermission();
                break;
            case MY_PERMISSIONS_REQUEST_CAMERA:
                permissionAllowedIndex = MY_PERMISSIONS_REQUEST_CAMERA;
                txtCameraPermission.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_photo_camera,
                        0, R.drawable.ic_permission_white, 0);
                txtCameraPermission.startAnimation(vibrateAnimation);
                enablePermission();

                break;
            case MY_PERMISSIONS_REQUEST_AUDIO:
                permissionAllowedIndex = MY_PERMISSIONS_REQUEST_AUDIO;
                txtAudioPermission.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_microphone,
                        0, R.drawable.ic_permission_white, 0);
                txtAudioPermission.startAnimation(vibrateAnimation);
                // Audio is last in list order, so after its grant only continuing is left.
                btnEnablePermissions.setText(getString(R.string.continue_));
                enablePermission();

                break;
        }
    }

    private void clearAnimation() {
        txtPhonePermission.clearAnimation();
        txtLocationPermission.clearAnimation();
        txtCameraPermission.clearAnimation();
        txtAudioPermission.clearAnimation();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> list) {
        // Only a permanent denial does anything, by offering the settings screen; a plain denial
        // leaves the wizard as it is so the user can ask again.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CALL_PHONE:
                if (EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
                    new AppSettingsDialog.Builder(this).build().show();
                }
                break;
            case MY_PERMISSIONS_REQUEST_FINE_LOCATION:
                if (EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
                    new AppSettingsDialog.Builder(this).build().show();
                }
                break;
            case MY_PERMISSIONS_REQUEST_CAMERA:
                if (EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
                    new AppSettingsDialog.Builder(this).build().show();
                }
                break;
            case MY_PERMISSIONS_REQUEST_AUDIO:
                if (EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
                    new AppSettingsDialog.Builder(this).build().show();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the four known codes are handed to EasyPermissions, which then calls
        // onPermissionsGranted or onPermissionsDenied and runs the @AfterPermissionGranted method
        // for that code once it is granted.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CALL_PHONE:
                EasyPermissions.onRequestPermissionsResult(MY_PERMISSIONS_REQUEST_CALL_PHONE,
                        permissions, grantResults, this);
                break;
            case MY_PERMISSIONS_REQUEST_FINE_LOCATION:
                EasyPermissions.onRequestPermissionsResult(MY_PERMISSIONS_REQUEST_FINE_LOCATION,
                        permissions, grantResults, this);

                break;
            case MY_PERMISSIONS_REQUEST_CAMERA:
                EasyPermissions.onRequestPermissionsResult(MY_PERMISSIONS_REQUEST_CAMERA,
                        permissions, grantResults, this);
                break;
            case MY_PERMISSIONS_REQUEST_AUDIO:
                EasyPermissions.onRequestPermissionsResult(MY_PERMISSIONS_REQUEST_AUDIO,
                        permissions, grantResults, this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The user is coming back from the settings screen opened by AppSettingsDialog, so the
        // rows are re-marked and the wizard goes on if everything is now held.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            checkForPermissions();
        }
    }

    /**
     * EasyPermissions runs this again after the grant; by then the permission is held, so no
     * second request is made.
     */
    @AfterPermissionGranted (MY_PERMISSIONS_REQUEST_CALL_PHONE)
    void phonePermission() {
        String[] params = {Manifest.permission.CALL_PHONE};
        if (!EasyPermissions.hasPermissions(this, params)) {
            // The explanation string is the rationale EasyPermissions shows when the system says
            // one is needed, before it asks again.
            EasyPermissions.requestPermissions(this,
                    getString(R.string.explain_permission_phone),
                    MY_PERMISSIONS_REQUEST_CALL_PHONE,
                    params
            );
        }
    }

    @AfterPermissionGranted (MY_PERMISSIONS_REQUEST_FINE_LOCATION)
    void locationPermission() {
        String[] params = {Manifest.permission.ACCESS_FINE_LOCATION};
        if (!EasyPermissions.hasPermissions(this, params)) {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.explain_permission_location),
                    MY_PERMISSIONS_REQUEST_FINE_LOCATION,
                    params
            );
        }
    }

    @AfterPermissionGranted (MY_PERMISSIONS_REQUEST_CAMERA)
    void cameraPermission() {
        String[] params = {Manifest.permission.CAMERA};
        if (!EasyPermissions.hasPermissions(this, params)) {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.explain_permission_camera),
                    MY_PERMISSIONS_REQUEST_CAMERA,
                    params
            );
        }
    }

    @AfterPermissionGranted (MY_PERMISSIONS_REQUEST_AUDIO)
    void audioPermission() {
        String[] params = {Manifest.permission.RECORD_AUDIO};
        if (!EasyPermissions.hasPermissions(this, params)) {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.explain_permission_audio),
                    MY_PERMISSIONS_REQUEST_AUDIO,
                    params
            );
        }
    }

    /**
     * The gates run in order (network, location provider, mock location, Play services), and the
     * first failure stops the launch.
     */
    private void startButtonActivity() {
        //Check if connected to internet
        if (!DeviceManager.isDeviceOnline(this)) {
            // Finishing without a launch closes the wizard when a gate fails.
            finish();
            return;
        }

        // Check if GPS and/or network location is available.
        if (!DeviceManager.isGpsActive(this) && !DeviceManager.isNetworkLocationActive(this)) {
            finish();
            return;
        }

        // This cast requires the application class to be Caller.
        Caller caller = (Caller) getApplicationContext();
        //Check if mock location is enabled. If it is and not in debug mode, don't start.
        if (DeviceManager.isMockEnabled(this) && !caller.isInDebugMode()) {
            finish();
            return;
        }

        //Check if google play services is available.
        if (!DeviceManager.checkPlayServices(this)) {
            // Unlike the other gates, a Play services failure returns without finishing, so the
            // wizard stays open.
            return;
        }

        startActivity(new Intent(this, ButtonActivity.class));
        // Finishing removes the wizard, so Back from ButtonActivity does not return to it.
        finish();
    }


    // Displays the startup error.
    private void showStartupError(String logMessage) {
        telephoneCallDialog(logMessage);
    }

    // Shows the telephone call dialog.
    private void telephoneCallDialog(String message) {
        // Offers the default emergency number from resources together with the given message text.
        DialogFragment dialog = TelephoneCallDialog.newInstance(
                this,
                getString(R.string.default_emergency_number),
                message,
                null);
        // The dialog is added with an empty tag, so it cannot be looked up by tag later.
        dialog.show(getFragmentManager()
                .beginTransaction(), "");
    }

    // Calls a telephone number.
    @SuppressLint ("MissingPermission")
    @Override
    public void makeTelephoneCall(String number) {
        // ACTION_CALL dials at once rather than opening the dialer, which needs CALL_PHONE; the
        // lint check is suppressed because it is not verified here.
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        String uri = Uri.parse("tel:" + number).toString();
        callIntent.setData(Uri.parse(uri));
        startActivity(callIntent);
        // The wizard closes as soon as the call activity is started.
        finish();
    }

    private synchronized void whyDoWeNeedTheseDialog() {
        CustomDialog customDialog = new CustomDialog(this);
        // With a null parent, layout params on the root of the inflated layout are not applied.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.why_do_we_need_these, null);
        customDialog.createDialogView(dialogView);
        TextView txtGotIt = dialogView.findViewById(R.id.txtGotIt);
        // The only way out wired here is the Got it text, which dismisses the dialog.
        txtGotIt.setOnClickListener(view -> customDialog.dissmiss());

    }
}
