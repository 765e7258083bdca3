package com.fentevik.caller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fentevik.caller.activities.ButtonActivity;
import com.fentevik.caller.activities.PinActivity;
import com.fentevik.caller.common.Profile;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Changing the PIN from the main screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class PinTest {
    private Application app;
    private PinActivity screen;

    @Before
    public void drawerChangePin() {
        app = MainScreenTest.phone(null);

        ButtonActivity main = Robolectric.buildActivity(ButtonActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.action_change_pin, 0);
        screen = Robolectric.buildActivity(PinActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** Types the PINs, saves, and returns the dialog's message. */
    private String change(String current, String newPin, String again) {
        ((TextView) screen.findViewById(R.id.currentPinCodeField)).setText(current);
        ((TextView) screen.findViewById(R.id.newPinCodeField)).setText(newPin);
        ((TextView) screen.findViewById(R.id.reEnterPinCodeField)).setText(again);
        screen.findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private String storedPin() {
        return new Profile(app, Profile.DATABASE_NAME).getPinCode();
    }

    @Test
    public void rightChangeStoresTheNewPin() {
        // the stored PIN is not shown: the current PIN has to be known
        assertEquals("", ((TextView) screen.findViewById(R.id.currentPinCodeField)).getText().toString());
        assertEquals(app.getString(R.string.pin_change_success), change("1234", "5678", "5678"));
        assertEquals("5678", storedPin());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void wrongCurrentMismatchAndLengthAreRefused() {
        assertEquals(app.getString(R.string.pin_incorrect), change("4321", "5678", "5678"));
        assertEquals(app.getString(R.string.pin_mismatch), change("1234", "5678", "5679"));
        assertEquals(app.getString(R.string.pin_length), change("1234", "56789", "56789"));
        assertEquals("1234", storedPin());
    }
}
