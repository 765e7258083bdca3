package com.fentevik.caller;

import static com.fentevik.caller.StartTest.click;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.fentevik.caller.activities.ButtonActivity;
import com.fentevik.caller.activities.SplashActivity;
import com.fentevik.caller.activities.WelcomeActivity;
import com.fentevik.caller.activities.Wizard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

/** The permission wizard, reached from the launcher on a phone that has granted nothing yet. */
@RunWith(RobolectricTestRunner.class)
public class WizardTest {
    private Application app;
    private Wizard wizard;

    @Before
    public void wizard() {
        app = RuntimeEnvironment.getApplication();
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
        Robolectric.buildActivity(SplashActivity.class).setup();
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, next()).setup().get();
        click(welcome, "Continue");
        wizard = Robolectric.buildActivity(Wizard.class, next()).setup().get();
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void rowsAskInOrderGetTheCheckAndAllGrantedGoOn() {
        String[] permissions = {Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        int[] rows = {R.id.txtPhonePermission, R.id.txtLocationPermission, R.id.txtCameraPermission,
                R.id.txtAudioPermission};
        click(wizard, "Enable permissions");
        for (int i = 0; i < 4; i++) {
            PermissionsRequest request = shadowOf(wizard).getLastRequestedPermission();
            assertArrayEquals(new String[]{permissions[i]}, request.requestedPermissions);
            TextView row = wizard.findViewById(rows[i]);
            assertNull(row.getCompoundDrawables()[2]);
            // the platform: the user allows, then the activity gets the result
            shadowOf(app).grantPermissions(permissions[i]);
            wizard.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
            assertEquals(R.drawable.ic_permission_white, shadowOf(row.getCompoundDrawables()[2]).getCreatedFromResId());
        }
        assertEquals(ButtonActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void aRowAsksForItsOwnPermissionAndWhyWeNeedTheseOpensAndCloses() {
        click(wizard, "Camera");
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(wizard).getLastRequestedPermission().requestedPermissions);

        click(wizard, "Why do we need these");
        Dialog why = ShadowDialog.getLatestDialog();
        assertTrue(why.isShowing());
        why.findViewById(R.id.txtGotIt).performClick();
        assertFalse(why.isShowing());
    }

    @Test
    public void rowsGrantedBeforeShowTheCheckAndEnableAsksForTheFirstMissing() {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA);
        wizard = Robolectric.buildActivity(Wizard.class).setup().get();
        for (int row : new int[]{R.id.txtPhonePermission, R.id.txtCameraPermission})
            assertEquals(R.drawable.ic_permission_white,
                    shadowOf(((TextView) wizard.findViewById(row)).getCompoundDrawables()[2]).getCreatedFromResId());
        assertNull(((TextView) wizard.findViewById(R.id.txtLocationPermission)).getCompoundDrawables()[2]);
        click(wizard, "Enable permissions");
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(wizard).getLastRequestedPermission().requestedPermissions);
    }
}
