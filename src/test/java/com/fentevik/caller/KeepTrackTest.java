package com.fentevik.caller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fentevik.caller.activities.ButtonActivity;
import com.fentevik.caller.fragments.TimeSelectionDialog;
import com.google.android.material.navigation.NavigationView;
import com.fentevik.stubs.Stubs;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Keep track from the drawer: time selection, the timer, then continue or send. */
@RunWith(RobolectricTestRunner.class)
public class KeepTrackTest {
    private Application app;
    private ButtonActivity main;

    @Before
    public void start() throws Exception {
        Stubs.startAll();
        app = MainScreenTest.phone(null);
        main = MainScreenTest.mainScreen(app).get();
    }

    @After
    public void stop() throws Exception {
        Stubs.stopAll();
    }

    private TimeSelectionDialog timeSelection() {
        shadowOf(Looper.getMainLooper()).idle();
        return (TimeSelectionDialog) main.getFragmentManager().findFragmentByTag("tsd");
    }

    private void choose(Dialog dialog, int minutes) {
        ((NumberPicker) dialog.findViewById(R.id.minutesPicker)).setValue(minutes);
        dialog.findViewById(R.id.btnOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets a tracking session of 5 minutes run out and answers its question. */
    private void trackAndAnswer(int button) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to continue tracking?",
                ((TextView) question.findViewById(android.R.id.message)).getText().toString());
        question.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(question.isShowing());
    }

    @Test
    public void keepTrackAsksTimeThenContinueOrSend() {
        selectKeepTrack();
        Dialog dialog = timeSelection().getDialog();
        assertTrue(dialog.isShowing());

        choose(dialog, 4);
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.select_5_at_least),
                ((TextView) dialog.findViewById(R.id.txtErrorInfo)).getText().toString());

        choose(dialog, 5);
        assertFalse(dialog.isShowing());
        trackAndAnswer(DialogInterface.BUTTON_POSITIVE);
        dialog = timeSelection().getDialog();
        assertTrue(dialog.isShowing());

        choose(dialog, 5);
        trackAndAnswer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, sent());
        assertEquals(null, timeSelection());

        // unanswered, the question closes and the data is sent after two minutes
        selectKeepTrack();
        choose(timeSelection().getDialog(), 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(7));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, sent());
    }

    private void selectKeepTrack() {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.action_keep_track, 0);
    }

    private long sent() {
        return ShadowLog.getLogsForTag("keepTrack").stream().filter(l -> l.msg.equals("Sending data now")).count();
    }
}
