/*
 * Stand-in for the phone that hosts the app: starts the launcher activity, SplashActivity, in
 * Robolectric with the stand-in servers running. It does the host's part only: the device state of
 * a phone (network, GPS, Google Play services, a camera, a SIM, the permissions granted, a position),
 * launching each activity the app starts, and printing what each screen shows.
 * Run it with the README's start command; the test command does not run it.
 */
package com.fentevik.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fentevik.caller.activities.SplashActivity;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Stubs.startAll();
        try {
            Application app = RuntimeEnvironment.getApplication();
            phone(app);
            // what the user does, in order: -Dtaps="Agree,phoneNumber=5125550100,..." taps the view showing that
            // text, or types the text into the field of that id; {sms} is the code of the last text message sent
            Deque<String> taps = new ArrayDeque<>();
            for (String tap : System.getProperty("taps", "").split(","))
                if (!tap.isEmpty())
                    taps.add(tap);
            Deque<Activity> screens = new ArrayDeque<>();
            screens.push(show(launch(Robolectric.buildActivity(SplashActivity.class))));
            while (true) {
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null && next.getComponent() == null) {
                    System.out.println("== the app asks the phone for: " + next.getAction() + " " + next.getData());
                } else if (next != null) {
                    Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    screens.push(show(launch(Robolectric.buildActivity(type, next))));
                } else {
                    while (!screens.isEmpty() && screens.peek().isFinishing())
                        screens.pop();
                    if (taps.isEmpty() || screens.isEmpty())
                        break;
                    String tap = taps.poll();
                    List<ActivationCodeServer.Sms> sms = Stubs.activation.messages();
                    if (!sms.isEmpty())
                        tap = tap.replace("{sms}", sms.get(sms.size() - 1).code);
                    Dialog dialog = ShadowDialog.getLatestDialog();
                    View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                            : screens.peek().getWindow().getDecorView();
                    if (!act(root, tap)) {
                        System.out.println("== nothing on the screen for: " + tap);
                        break;
                    }
                    System.out.println("== user: " + tap);
                    show(screens.peek());
                }
            }
        } finally {
            Stubs.stopAll();
        }
    }

    /** As the platform does: an activity that finishes in onCreate is not started or resumed. */
    private static Activity launch(ActivityController<? extends Activity> controller) {
        controller.create();
        if (!controller.get().isFinishing())
            controller.start().postCreate(null).resume().visible();
        return controller.get();
    }

    private static void phone(Application app) {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("us");
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.2672);
        here.setLongitude(-97.7431);
        here.setAccuracy(5);
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    private static boolean act(View view, String tap) {
        if (view.getVisibility() != View.VISIBLE)
            return false;
        String[] typed = tap.split("=", 2);
        if (typed.length == 2 && view instanceof EditText && view.getId() > 0
                && view.getResources().getResourceEntryName(view.getId()).equals(typed[0])) {
            ((EditText) view).setText(typed[1]);
            return true;
        }
        if (typed.length == 1 && view instanceof TextView && ((TextView) view).getText().toString().equals(tap))
            return view.performClick();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (act(((ViewGroup) view).getChildAt(i), tap))
                    return true;
        return false;
    }

    private static Activity show(Activity screen) throws InterruptedException {
        // the app's network callbacks come back on other threads: let them land
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("== " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finished)" : ""));
        print(screen.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  -- dialog");
            print(dialog.getWindow().getDecorView(), "    ");
        }
        return screen;
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0)
                System.out.println(indent + view.getClass().getSimpleName() + ": " + shown);
        } else if (view instanceof android.webkit.WebView) {
            String page = shadowOf((android.webkit.WebView) view).getLastLoadDataWithBaseURL() == null ? ""
                    : shadowOf((android.webkit.WebView) view).getLastLoadDataWithBaseURL().data;
            System.out.println(indent + "page: " + page.replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
