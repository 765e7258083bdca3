package com.fentevik.caller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.fentevik.caller.activities.ButtonActivity;
import com.fentevik.caller.activities.ProfileActivity;
import com.fentevik.caller.common.Caller;
import com.fentevik.caller.common.PreferencesHelper;
import com.fentevik.caller.common.Profile;
import com.fentevik.caller.common.ProfilePicture;
import com.galdavex.messages.ProfileMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The profile screen that follows activation. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private Application app;
    private ProfileActivity screen;

    @Before
    public void activated() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("no");
        ((Caller) app).getProfile().setup("+4740612345", "1234"); // what activation stores
        Robolectric.buildActivity(ButtonActivity.class).create(); // it finishes in onCreate
        Intent next = shadowOf(app).getNextStartedActivity();
        screen = Robolectric.buildActivity(ProfileActivity.class, next).setup().get();
    }

    private TextView view(int id) {
        return screen.findViewById(id);
    }

    private void fill(String name, String email, String pin) {
        view(R.id.nameField).setText(name);
        view(R.id.surnameField).setText("Berg");
        view(R.id.emailField).setText(email);
        view(R.id.pinCodeField).setText(pin);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fullFormIsSavedAndLeadsToTheMainScreenWithATestCall() throws Exception {
        fill("Ann", "ann@example.com", "1234");
        ((Spinner) screen.findViewById(R.id.spinLanguages)).setSelection(2);
        ((Spinner) screen.findViewById(R.id.spinBloodType)).setSelection(7);
        ((Switch) screen.findViewById(R.id.toggleSignLanguage)).setChecked(true);
        idle();

        view(R.id.btnAddEc).performClick();
        assertEquals("+47", view(R.id.ecPhoneField1).getText().toString().trim());
        screen.findViewById(R.id.imgCountryFlag1).performClick();
        ShadowAlertDialog picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        picker.clickOnItem(Arrays.asList(picker.getItems()).indexOf("Sweden (+46)"));
        idle();
        assertEquals("SE", view(R.id.txtFlagIsoCode1).getText().toString());
        view(R.id.ecNameField1).setText("Bo");
        view(R.id.ecPhoneField1).append("701234567");
        assertEquals("+46 70 123 45 67", view(R.id.ecPhoneField1).getText().toString());

        screen.doTakePicture(null);
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        // a gallery item the media store has no row for picks nothing: the camera's picture stays
        screen.doStartGallery(null);
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));

        screen.doSave(null);
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(ButtonActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("test_flag", false));
        assertTrue(((Caller) app).isTestCallNext());
        assertTrue(PreferencesHelper.isFlagToDoTestCall(app));

        // the message sent to the console, read first from a fresh profile
        assertEquals("Ann", new Profile(app, Profile.DATABASE_NAME).getProfileMessage()
                .toMessageObject().getString(ProfileMessage.FIRST_NAME));
        Profile stored = new Profile(app, Profile.DATABASE_NAME);
        assertTrue(stored.isFullySetup());
        assertEquals("Ann", stored.getName());
        assertEquals("ann@example.com", stored.getEmail());
        assertEquals("1234", stored.getPinCode());
        assertEquals("O+", stored.getBloodType());
        assertTrue(stored.isSignLanguage());
        assertEquals("Bo", stored.getEcName_1());
        assertEquals("+46701234567", stored.getEcPhoneNumber_1());
        ProfilePicture picture = new ProfilePicture(new JSONObject(stored.getProfilePicture()));
        assertTrue(picture.getFileName().matches("profile_\\d{8}_\\d{6}\\.jpg"));
        assertFalse(picture.getEncoded().isEmpty());
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(
                app.getDatabasePath(Profile.DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            assertEquals(app.getString(R.string.spanish),
                    DatabaseUtils.stringForQuery(db, "SELECT language FROM callerProfile", null));
        }
        // the device speaks English: the picked language is read back, shown again and sent to the console
        assertEquals(app.getString(R.string.spanish), stored.getLanguage());
        assertEquals(app.getString(R.string.spanish),
                stored.getProfileMessage().toMessageObject().getString(ProfileMessage.LANGUAGE));
        ProfileActivity again = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals(app.getString(R.string.spanish),
                ((Spinner) again.findViewById(R.id.spinLanguages)).getSelectedItem());
    }

    @Test
    public void invalidFieldsAreListedAndNothingIsSaved() {
        fill(" ", "ann@example", "12");
        screen.doSave(null);
        String msg = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message))
                .getText().toString();
        for (String field : new String[]{app.getString(R.string.name), app.getString(R.string.email), "4-digit PIN"})
            assertTrue(msg, msg.contains(app.getString(R.string.new_line) + field));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(new Profile(app, Profile.DATABASE_NAME).isFullySetup());
    }
}
