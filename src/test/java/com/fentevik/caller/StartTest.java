package com.fentevik.caller;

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
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.fentevik.caller.activities.ButtonActivity;
import com.fentevik.caller.activities.SplashActivity;
import com.fentevik.caller.activities.WelcomeActivity;
import com.fentevik.stubs.Stubs;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The launcher's device checks decide between the main screen and the welcome screen; connectivity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Application app;
    private ConnectivityManager cm;

    /** A phone with Play services and the permissions the app asks for. */
    static Application device() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        return app;
    }

    @Before
    public void phone() {
        app = device();
        cm = app.getSystemService(ConnectivityManager.class);
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Taps the first view showing text (case-insensitive, as part of its text). */
    static void click(Activity a, String text) {
        ArrayList<View> views = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String problem() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(WelcomeActivity.class.getName(), next().getComponent().getClassName());
        return ((TextView) splash.findViewById(R.id.txtErrorInfo)).getText().toString();
    }

    @Test
    public void allChecksPassGoToTheMainScreen() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(ButtonActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void offlineGoesToWelcomeAndRetryShowsTheProblem() {
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(WelcomeActivity.class.getName(), next().getComponent().getClassName());

        click(splash, "Retry");
        TextView error = splash.findViewById(R.id.txtErrorInfo);
        assertEquals(app.getString(R.string.device_offline), error.getText().toString());
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        String message = shadowOf(dialog).getMessage().toString();
        assertTrue(message, message.startsWith(app.getString(R.string.device_offline))
                && message.contains(app.getString(R.string.default_emergency_number)));
    }

    @Test
    public void noLocationMockLocationAndNoPlayServicesStopTheStart() {
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertEquals(app.getString(R.string.gps_disabled), problem());
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "1");
        assertEquals(app.getString(R.string.mock_enabled), problem());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "0");

        shadowOf(app.getPackageManager()).deletePackage("com.google.android.gms");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(next());
        assertFalse(splash.isFinishing());
    }

    /** The main screen's emergency dialog (offline) closes when a connectivity change says online. */
    @Test
    public void backOnlineClosesTheEmergencyDialog() throws Exception {
        Stubs.startAll();
        try {
            MainScreenTest.phone(null);
            shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("jp");
            Robolectric.buildActivity(SplashActivity.class).setup();
            Intent main = next();
            NetworkInfo online = cm.getActiveNetworkInfo();
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
            Robolectric.buildActivity(ButtonActivity.class, main).setup();
            shadowOf(Looper.getMainLooper()).idle();
            Dialog emergency = ShadowDialog.getLatestDialog();
            assertTrue(emergency.isShowing() && emergency.findViewById(R.id.tvAmbulance) != null);

            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(emergency.isShowing());
            shadowOf(cm).setActiveNetworkInfo(online);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(emergency.isShowing());
        } finally {
            Stubs.stopAll();
        }
    }
}
