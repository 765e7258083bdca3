package com.fentevik.caller;

import static com.fentevik.caller.VideoCallTest.playing;
import static com.fentevik.caller.VideoCallTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.FragmentManager;
import android.os.Looper;

import com.fentevik.caller.activities.ButtonActivity;
import com.fentevik.caller.fragments.AddPinDialog;
import com.fentevik.caller.fragments.TimerCountDownDialog;
import com.fentevik.stubs.Stubs;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A long press on the help button counts down to a call, which the profile's PIN stops. */
@RunWith(RobolectricTestRunner.class)
public class TimerCallTest {
    private ButtonActivity main;
    private FragmentManager fragments;

    @Before
    public void start() throws Exception {
        main = VideoCallTest.helpScreen();
        fragments = main.getFragmentManager();
    }

    @After
    public void stop() throws Exception {
        VideoCallTest.end(main);
    }

    private void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void countdownExpiryStartsTheCall() throws Exception {
        press(main, 2100);
        assertTrue(fragments.findFragmentByTag("timerCountDown").isVisible());
        idleFor(11);
        assertEquals("CALLER", VideoCallTest.next("connect").getString("clientType"));
        assertFalse(playing(R.raw.alarm));
    }

    @Test
    public void aLongPressBeforeTheRegionIsKnownStartsNoCountdown() throws Exception {
        main.resetJurisdiction(); // as the screen's onStart does
        press(main, 2100);
        assertNull(fragments.findFragmentByTag("timerCountDown"));
    }

    @Test
    public void cancelAsksForThePinAndOnlyTheRightOneStopsTheCountdown() throws Exception {
        press(main, 2100);
        TimerCountDownDialog countdown = (TimerCountDownDialog) fragments.findFragmentByTag("timerCountDown");
        idleFor(4);
        assertFalse(playing(R.raw.alarm));
        idleFor(2);
        assertTrue(playing(R.raw.alarm));

        countdown.getDialog().findViewById(R.id.btnCancel).performClick();
        fragments.executePendingTransactions();
        AddPinDialog pin = (AddPinDialog) fragments.findFragmentByTag("addPINDialog");
        pin.getEdtPinCode().setText("4321");
        pin.getDialog().findViewById(R.id.btnOk).performClick();
        assertEquals(main.getString(R.string.incorrect_pin), ShadowToast.getTextOfLatestToast());
        assertTrue(pin.getDialog().isShowing());

        pin.getEdtPinCode().setText("1234");
        pin.getDialog().findViewById(R.id.btnOk).performClick();
        fragments.executePendingTransactions();
        assertFalse(pin.isAdded());
        assertFalse(playing(R.raw.alarm));
        idleFor(11);
        assertNull(fragments.findFragmentByTag("video"));
        assertTrue(Stubs.console.paths().isEmpty());
    }
}
