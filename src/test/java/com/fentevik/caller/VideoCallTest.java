package com.fentevik.caller;

import static com.fentevik.caller.MainScreenTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fentevik.caller.activities.ButtonActivity;
import com.fentevik.caller.common.PreferencesHelper;
import com.fentevik.caller.common.ProfilePicture;
import com.fentevik.caller.fragments.VideoFragment;
import com.fentevik.stubs.AppStart;
import com.fentevik.stubs.ConsoleServer;
import com.fentevik.stubs.Stubs;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The video call from the help button (or, as a test call, the drawer) to the console stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {
    static final List<ShadowMediaPlayer> sounds = Collections.synchronizedList(new ArrayList<>());

    private Application app;
    private ButtonActivity main;
    private ConsoleServer console;

    /**
     * A phone with Play services, the permissions, a front camera and a fully set up profile with a
     * picture, stored as the app stores it, whose main screen shows the Travis County region.
     */
    static ButtonActivity helpScreen() throws Exception {
        Stubs.startAll();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        sounds.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        Application app = MainScreenTest.phone(new ProfilePicture("ann.jpg", "/9j/4AAQ").toJSON().toString());

        ButtonActivity main = MainScreenTest.mainScreen(app).get();
        MainScreenTest.moveTo(app, 30.27, -97.74);
        TextView region = main.findViewById(R.id.txtGeofenceName);
        await(() -> region.getText().toString().equals("Travis County 911"));
        return main;
    }

    /** Holds the help button down for ms as a finger does, then lets go. */
    static void press(Activity main, long ms) throws InterruptedException {
        AppStart.press(main.findViewById(R.id.imgRotator), ms);
    }

    /** The console's next message of the type, running the main looper while it waits (10 s at most). */
    static JSONObject next(String type) throws InterruptedException {
        JSONObject message = null;
        for (int i = 0; i < 1000 && message == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            message = Stubs.console.awaitMessage(type, 10);
        }
        assertNotNull(type, message);
        return message;
    }

    static boolean playing(int sound) {
        synchronized (sounds) {
            for (ShadowMediaPlayer s : sounds)
                if (s.getSourceResId() == sound && s.getState() == ShadowMediaPlayer.State.STARTED)
                    return true;
        }
        return false;
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Before
    public void start() throws Exception {
        main = helpScreen();
        app = main.getApplication();
        console = Stubs.console;
    }

    @After
    public void stop() throws Exception {
        end(main);
    }

    static boolean inCall(ButtonActivity main) {
        main.getFragmentManager().executePendingTransactions();
        return main.getFragmentManager().findFragmentByTag("video") != null;
    }

    /** Lets a call still running connect and has the console end it, so none of its threads outlives the test. */
    static void end(ButtonActivity main) throws Exception {
        try {
            if (main != null && inCall(main)) {
                await(() -> !Stubs.console.messages("videoStatistics").isEmpty());
                Stubs.console.endCall();
                await(() -> !inCall(main));
            }
        } finally {
            Stubs.stopAll();
        }
    }

    /** The text of the chat list's row i, as its adapter shows it. */
    private String row(int i) {
        RecyclerView chat = main.findViewById(R.id.textMessageHistory);
        RecyclerView.ViewHolder holder = chat.getAdapter().createViewHolder(chat, 0);
        chat.getAdapter().bindViewHolder(holder, i);
        return ((TextView) holder.itemView.findViewById(R.id.txtMsg)).getText().toString();
    }

    @Test
    public void shortPressCallsTheConsoleUntilHangUp() throws Exception {
        press(main, 100);
        assertEquals("CALLER", next("connect").getString("clientType"));
        assertEquals(Collections.singletonList("/caller"), console.paths());
        assertEquals("Ann", next("profile").getString("firstName"));
        assertEquals(30.27, next("location").getDouble("latitude"), 1e-9);
        assertEquals("ann.jpg", next("imageBase64").getString("filename"));
        // ICE servers, offer, answer and candidates: connected, ringing, one statistics message
        JSONObject stats = next("videoStatistics");
        assertTrue(stats.getInt("width") > 0 && stats.getInt("height") > 0);
        assertEquals(1, console.messages("offer").size());
        assertTrue(console.messages("answer").isEmpty());
        next("pong");
        View ringing = main.findViewById(R.id.tvRinging);
        await(() -> ringing.getVisibility() == View.VISIBLE && playing(R.raw.ring_32kbs_1channel));

        console.answer();
        await(() -> ringing.getVisibility() == View.GONE && !playing(R.raw.ring_32kbs_1channel));
        console.hold();
        await(() -> main.findViewById(R.id.txtOnHold).getVisibility() == View.VISIBLE);

        console.sendText("Help is on the way");
        RecyclerView chat = main.findViewById(R.id.textMessageHistory);
        await(() -> chat.getAdapter().getItemCount() == 1);
        EditText entry = main.findViewById(R.id.textMessageEntry);
        entry.setText("I fell");
        entry.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("I fell", next("text").getString("message"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Help is on the way", row(0));
        assertEquals("I fell", row(1));
        // a recycled row that showed the console's bold text shows a note of the third kind plainly
        ((VideoFragment) main.getFragmentManager().findFragmentByTag("video")).postNewMessage("Recorded");
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = chat.getAdapter().createViewHolder(chat, 0);
        chat.getAdapter().bindViewHolder(holder, 0);
        chat.getAdapter().bindViewHolder(holder, 2);
        TextView note = holder.itemView.findViewById(R.id.txtMsg);
        assertEquals("Recorded", note.getText().toString());
        assertTrue(note.getTypeface() == null || note.getTypeface().getStyle() == Typeface.NORMAL);

        AudioManager audio = app.getSystemService(AudioManager.class);
        assertTrue(audio.isSpeakerphoneOn()); // the help screen's default, "Speaker"
        main.findViewById(R.id.switchAudioButton).performClick();
        assertFalse(audio.isSpeakerphoneOn());
        assertFalse(PreferencesHelper.isSpeakerMode(app));
        main.findViewById(R.id.switchAudioButton).performClick();
        assertTrue(audio.isSpeakerphoneOn());
        main.findViewById(R.id.switchCameraButton).performClick();
        assertEquals(VideoFragment.BACK_CAMERA, PreferencesHelper.getCameraMode(app));

        main.findViewById(R.id.hangupButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.end_call), message(question));
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(MainScreenTest.PHONE, next("endCall").getString("callerID"));
        await(() -> !inCall(main) && main.findViewById(R.id.imgRotator) != null);
        assertEquals(app.getString(R.string.self_end_call), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aClickWithoutATouchCallsAtOnce() throws Exception {
        main.findViewById(R.id.imgRotator).performClick();
        assertEquals("CALLER", next("connect").getString("clientType"));
    }

    @Test
    public void helpScreenSwitchesChooseTheCallsCameraAndAudio() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(1, back);
        main.findViewById(R.id.helpButtonSwitchCamera).performClick();
        main.findViewById(R.id.helpButtonSwitchAudio).performClick();
        press(main, 100);
        next("videoStatistics");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(app.getString(R.string.back_camera), ((TextView) main.findViewById(R.id.switchCameraButton)).getText().toString());
        assertFalse(app.getSystemService(AudioManager.class).isSpeakerphoneOn());
    }

    @Test
    public void consoleEndingTheCallOrBeingDownReturnsToTheButton() throws Exception {
        press(main, 100);
        next("videoStatistics");
        main.findViewById(R.id.hangupButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog question = ShadowDialog.getLatestDialog();
        console.endCall();
        await(() -> !inCall(main) && main.findViewById(R.id.imgRotator) != null);
        assertEquals(app.getString(R.string.console_end_call), ShadowToast.getTextOfLatestToast());
        assertFalse(question.isShowing()); // the hang-up question goes with the call

        console.shutdown();
        press(main, 100);
        await(() -> main.getFragmentManager().findFragmentByTag(ButtonActivity.TELEPHONE_DIALOG_STRING) != null);
        assertFalse(inCall(main));
        assertTrue(message(ShadowDialog.getLatestDialog()).startsWith(app.getString(R.string.connectionFailure)));
    }

    @Test
    public void testCallFromTheDrawerReachesTheTestFolder() throws Exception {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.action_testcall, 0);
        assertEquals("TESTCALLER", next("connect").getString("clientType"));
        assertEquals(Collections.singletonList("/testcaller"), console.paths());
    }
}
