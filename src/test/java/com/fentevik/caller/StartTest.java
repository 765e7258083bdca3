package com.fentevik.caller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.fentevik.caller.activities.ButtonActivity;
import com.fentevik.caller.activities.SplashActivity;
import com.fentevik.caller.activities.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J1: the launcher's device checks decide between the main screen and the welcome screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Application app;

    @Before
    public void phone() {
        app = RuntimeEnvironment.getApplication();
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void allChecksPassGoToTheMainScreen() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(ButtonActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void offlineGoesToWelcomeAndRetryShowsTheProblem() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(WelcomeActivity.class.getName(), next().getComponent().getClassName());

        splash.checkDeviceStateAndPermissions(null);
        TextView error = splash.findViewById(R.id.txtErrorInfo);
        assertEquals(app.getString(R.string.device_offline), error.getText().toString());
    }
}
