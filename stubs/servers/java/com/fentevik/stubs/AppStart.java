/*
 * Stand-in for the phone that hosts the app: starts the launcher activity, SplashActivity, in
 * Robolectric with the stand-in servers running. It does the host's part only: the device state of
 * a phone (network, GPS, Google Play services, a camera, a SIM, the permissions granted, a position),
 * launching each activity the app starts, and printing what each screen shows. What the user (and the
 * console's operator) does comes in order from -Dtaps (the README names each form).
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
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.fentevik.caller.activities.SplashActivity;

import java.time.Duration;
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
            // text (or described so, or the open drawer's item of that title), or types the text into the field of
            // that id; press:<id>=<ms> holds a view, action:<id> is the keyboard's action key on a field,
            // console:answer|hold|text=<message>|end the operator's part; {sms} is the last text message's code
            Deque<String> taps = new ArrayDeque<>();
            for (String tap : System.getProperty("taps", "").split(","))
                if (!tap.isEmpty())
                    taps.add(tap);
            Deque<Activity> screens = new ArrayDeque<>();
            screens.push(show(launch(Robolectric.buildActivity(SplashActivity.class))));
            while (true) {
                // Robolectric hands out the newest start first; a phone opens them in order, the last on top
                Deque<Intent> started = new ArrayDeque<>();
                for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; )
                    started.push(next);
                for (Intent next : started) {
                    if (next.getComponent() == null) {
                        System.out.println("== the app asks the phone for: " + next.getAction() + " " + next.getData());
                    } else {
                        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                        screens.push(show(launch(Robolectric.buildActivity(type, next))));
                    }
                }
                if (started.isEmpty()) {
                    Activity top = screens.peek();
                    while (!screens.isEmpty() && screens.peek().isFinishing())
                        screens.pop();
                    if (!screens.isEmpty() && screens.peek() != top)
                        show(screens.peek()); // the screen below comes back
                    if (taps.isEmpty() || screens.isEmpty())
                        break;
                    String tap = taps.poll();
                    List<ActivationCodeServer.Sms> sms = Stubs.activation.messages();
                    if (!sms.isEmpty())
                        tap = tap.replace("{sms}", sms.get(sms.size() - 1).code);
                    Dialog dialog = ShadowDialog.getLatestDialog();
                    View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                            : screens.peek().getWindow().getDecorView();
                    if (!(tap.startsWith("console:") ? console(tap.substring(8)) : act(root, tap))) {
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

    /** The console operator's part, through the console stand-in. */
    private static boolean console(String act) {
        if (act.equals("answer"))
            Stubs.console.answer();
        else if (act.equals("hold"))
            Stubs.console.hold();
        else if (act.startsWith("text="))
            Stubs.console.sendText(act.substring(5));
        else if (act.equals("end"))
            Stubs.console.endCall();
        else
            return false;
        return true;
    }

    private static boolean act(View view, String tap) throws InterruptedException {
        if (view.getVisibility() != View.VISIBLE)
            return false;
        String[] typed = tap.split("=", 2);
        String id = view.getId() > 0 && (typed.length == 2 || tap.startsWith("action:"))
                ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (typed.length == 2 && view instanceof EditText && id.equals(typed[0])) {
            ((EditText) view).setText(typed[1]);
            return true;
        }
        if (typed.length == 2 && typed[0].equals("press:" + id)) {
            press(view, Long.parseLong(typed[1]));
            return true;
        }
        if (view instanceof TextView && tap.equals("action:" + id)) {
            ((TextView) view).onEditorAction(((TextView) view).getImeOptions() & EditorInfo.IME_MASK_ACTION);
            return true;
        }
        if (typed.length == 1 && (view instanceof TextView && ((TextView) view).getText().toString().equals(tap)
                || view.getContentDescription() != null && tap.contentEquals(view.getContentDescription()))) {
            // a finger on it clicks it or, where it takes no clicks (a drawer item's title), the parent that does
            while (!view.isClickable() && view.getParent() instanceof View)
                view = (View) view.getParent();
            return view.performClick();
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (act(((ViewGroup) view).getChildAt(i), tap))
                    return true;
        return false;
    }

    /**
     * A finger holds the view down for ms, then lets go. The app times a press with
     * System.currentTimeMillis(), which Robolectric leaves on the real clock, so the hold also takes
     * ms of real time.
     */
    public static void press(View view, long ms) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + ms, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Activity show(Activity screen) throws InterruptedException {
        // the app's network callbacks come back on other threads: let them land, while the phone's clock goes
        // on and it draws its frames (a drawer slides open in them)
        View window = screen.getWindow().getDecorView();
        Canvas frame = new Canvas(Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()),
                Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            window.draw(frame);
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
