package com.fentevik.caller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.fentevik.caller.activities.ButtonActivity;
import com.fentevik.stubs.Stubs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** When a video call can't be had, the main screen offers the SIM country's emergency numbers. */
@RunWith(RobolectricTestRunner.class)
public class TelephoneFallbackTest {
    private Application app;

    @Before
    public void start() throws Exception {
        Stubs.startAll();
        app = MainScreenTest.phone(null);
    }

    @After
    public void stop() throws Exception {
        Stubs.stopAll();
    }

    /** The main screen, left and come back to after the phone went offline, in the SIM's country. */
    private ButtonActivity offlineIn(String simCountry) {
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso(simCountry);
        ActivityController<ButtonActivity> main = MainScreenTest.mainScreen(app);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        main.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        return main.get();
    }

    private void assertDials(String number) {
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + number, call.getDataString());
    }

    @Test
    public void oneNumberCountryOffersItsNumber() {
        ButtonActivity main = offlineIn("us");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.device_offline) + "\n" + app.getString(R.string.call) + " 911?",
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertDials("911");
        assertTrue(main.isFinishing());
        assertEquals("999", ((EmergencyNumberSingle) EmergencyNumber.Companion.forCountry("GB")).getNumber());
    }

    @Test
    public void severalNumbersCountryOffersEachAndAsksForCallPermission() {
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        ButtonActivity main = offlineIn("no");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.device_offline),
                ((TextView) dialog.findViewById(R.id.txtErrorMessageEmergencyDialog)).getText().toString());
        assertEquals("113", ((TextView) dialog.findViewById(R.id.tvAmbulance)).getText().toString());
        assertEquals("114", ((TextView) dialog.findViewById(R.id.tvFire)).getText().toString());
        TextView police = dialog.findViewById(R.id.tvPolice);
        assertEquals("112", police.getText().toString());

        police.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        assertFalse(main.isFinishing());
        shadowOf(app).clearNextStartedActivities();

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertDials("112");
    }
}
