package com.fentevik.caller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentevik.caller.activities.ButtonActivity;
import com.fentevik.caller.activities.LicenseActivity;
import com.fentevik.caller.activities.PinActivity;
import com.fentevik.caller.activities.ProfileActivity;
import com.fentevik.caller.activities.SetupActivity;
import com.fentevik.caller.activities.SplashActivity;
import com.fentevik.caller.activities.TutorialActivity;
import com.fentevik.caller.common.Caller;
import com.fentevik.caller.common.PreferencesHelper;
import com.fentevik.caller.common.Profile;
import com.fentevik.caller.fragments.VideoFragment;
import com.google.android.material.navigation.NavigationView;
import com.fentevik.stubs.Stubs;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The main screen shows the jurisdiction of the device's position and its drawer opens each screen;
 * the help screen's switches; the prompt for a test call after the first profile save.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    static final String PHONE = "+15125550100";

    /** A phone with Play services, the permissions and a fully set up profile (PIN 1234), as the app stores one. */
    static Application phone(String picture) {
        Application app = StartTest.device();
        Profile profile = ((Caller) app).getProfile();
        profile.setup(PHONE, "1234");
        profile.updateProfile("Ann", "Lee", "ann@example.com", null, null, null, null, null, picture, false, null, null,
                "Bob", null, "+15125550101", null, null, null, null, null, null, null, null, null, "1234", true);
        PreferencesHelper.setPhoneNumber(app, PHONE);
        return app;
    }

    /** The main screen as the launcher opens it. */
    static ActivityController<ButtonActivity> mainScreen(Application app) {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(ButtonActivity.class, intent).setup();
    }

    /** Waits up to 10 s for work on other threads, running the main looper meanwhile. */
    static void await(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(10_000_000);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A GPS fix taken ageSeconds ago. */
    static Location fix(double latitude, double longitude, long ageSeconds) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setTime(System.currentTimeMillis() - ageSeconds * 1000);
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() - ageSeconds * 1000000000L);
        return l;
    }

    static void moveTo(Application app, double latitude, double longitude) {
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix(latitude, longitude, 0));
    }

    static String text(android.app.Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private Application app;
    private ButtonActivity main;

    @Before
    public void start() throws Exception {
        Stubs.startAll();
        app = phone(null);
    }

    @After
    public void stop() throws Exception {
        Stubs.stopAll();
    }

    private void select(int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    private String next() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    private void awaitJurisdiction(String name) {
        TextView view = main.findViewById(R.id.txtGeofenceName);
        await(() -> view.getText().toString().equals(name));
    }

    private int locationIcon() {
        return shadowOf(((ImageView) main.findViewById(R.id.imgLocation)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void positionShowsItsJurisdictionAndDrawerOpensEachScreen() {
        ActivityController<ButtonActivity> screen = mainScreen(app);
        main = screen.get();
        moveTo(app, 30.27, -97.74);
        awaitJurisdiction("Travis County 911");
        assertEquals(R.drawable.location_available, locationIcon());
        Map<String, String> request = Stubs.location.requests().get(0);
        assertEquals("30.27", request.get("latitude"));
        assertEquals("-97.74", request.get("longitude"));
        assertEquals(PHONE, request.get("phonenumber"));

        select(R.id.action_profile);
        assertEquals(ProfileActivity.class.getName(), next());
        select(R.id.action_license_agreement);
        assertEquals(LicenseActivity.class.getName(), next());
        select(R.id.action_helper);
        assertEquals(TutorialActivity.class.getName(), next());
        select(R.id.action_activation);
        assertEquals(SetupActivity.class.getName(), next());
        select(R.id.action_change_pin);
        assertEquals(PinActivity.class.getName(), next());
        select(R.id.action_about);
        assertEquals("Version: 4.0.1.38", text(ShadowDialog.getLatestDialog()));
        select(R.id.action_testcall);
        // the call itself is VideoCallTest's: closed here before it goes on
        main.getFragmentManager().executePendingTransactions();
        assertTrue(main.getFragmentManager().findFragmentByTag("video") instanceof VideoFragment);
        screen.pause().stop().destroy();
        // the call kept the position coming until the screen was destroyed
        assertTrue(shadowOf(app.getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void noServiceShowsItsIconAndAServedRegionAsksForTheFirstTestCall() {
        // as the first profile save leaves them
        ((Caller) app).setTestCallNext(true);
        PreferencesHelper.setFlagToDoTestCall(app, true);
        main = mainScreen(app).get();
        moveTo(app, 0, 0);
        awaitJurisdiction("No service at this location");
        assertEquals(R.drawable.ic_location_not_available, locationIcon());
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        moveTo(app, 47.6, -122.3);
        awaitJurisdiction("King County 911");
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(app.getString(R.string.do_you_want_to_make_testcall), text(ShadowDialog.getLatestDialog()));
        assertFalse(((Caller) app).isTestCallNext());
    }

    @Test
    public void onlyAFreshCachedPositionIsLookedUpAtOnce() {
        ShadowLocationManager device = shadowOf(app.getSystemService(LocationManager.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        device.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(30.27, -97.74, 121));
        ActivityController<ButtonActivity> screen = mainScreen(app);
        main = screen.get();

        device.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(47.6, -122.3, 119));
        screen.pause().stop().restart().start().resume();
        awaitJurisdiction("King County 911");
        // the stale fix was never sent
        assertTrue(Stubs.location.requests().stream().allMatch(r -> r.get("latitude").equals("47.6")));
    }

    @Test
    public void switchesFlipPreferencesAndLabels() {
        main = mainScreen(app).get();
        TextView camera = main.findViewById(R.id.helpButtonSwitchCameraText);
        TextView audio = main.findViewById(R.id.helpButtonSwitchAudioText);
        ImageView audioIcon = main.findViewById(R.id.helpButtonSwitchAudioImage);
        assertEquals(app.getString(R.string.front_camera), camera.getText().toString());
        assertEquals(app.getString(R.string.speaker), audio.getText().toString());

        main.findViewById(R.id.helpButtonSwitchCamera).performClick();
        main.findViewById(R.id.helpButtonSwitchAudio).performClick();
        assertEquals(VideoFragment.BACK_CAMERA, PreferencesHelper.getCameraMode(app));
        assertEquals(app.getString(R.string.back_camera), camera.getText().toString());
        assertFalse(PreferencesHelper.isSpeakerMode(app));
        assertEquals(app.getString(R.string.ear_piece), audio.getText().toString());
        assertEquals(R.drawable.ear_piece_circle, shadowOf(audioIcon.getDrawable()).getCreatedFromResId());

        main.findViewById(R.id.helpButtonSwitchCamera).performClick();
        main.findViewById(R.id.helpButtonSwitchAudio).performClick();
        assertEquals(VideoFragment.FRONT_CAMERA, PreferencesHelper.getCameraMode(app));
        assertEquals(app.getString(R.string.front_camera), camera.getText().toString());
        assertTrue(PreferencesHelper.isSpeakerMode(app));
        assertEquals(R.drawable.speaker_circle, shadowOf(audioIcon.getDrawable()).getCreatedFromResId());
    }
}
