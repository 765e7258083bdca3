package com.fentevik.caller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentevik.caller.activities.ButtonActivity;
import com.fentevik.caller.activities.ProfileActivity;
import com.fentevik.caller.activities.SetupActivity;
import com.fentevik.caller.common.Caller;
import com.fentevik.caller.common.Profile;
import com.fentevik.stubs.Stubs;
import com.google.android.material.navigation.NavigationView;
import com.mukesh.countrypicker.CountryPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Phone activation from the main screen of a licensed app whose profile is not set up. */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {
    private static final String PHONE = "+4740612345";
    private Application app;
    private ActivityController<SetupActivity> controller;
    private SetupActivity setup;

    @Before
    public void phone() throws Exception {
        Stubs.startAll();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("gb");
        ((Caller) app).getProfile().ensureCreated(); // the licence's Agree
        Robolectric.buildActivity(ButtonActivity.class).create(); // it finishes in onCreate
        Intent next = shadowOf(app).getNextStartedActivity();
        controller = Robolectric.buildActivity(SetupActivity.class, next).setup();
        setup = controller.get();
    }

    @After
    public void stop() throws Exception {
        Stubs.stopAll();
    }

    private TextView view(int id) {
        return setup.findViewById(id);
    }

    private void click(int id) {
        setup.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** Waits for the activation server to have texted n codes; returns the last one to phone. */
    private String awaitCode(int n, String phone) throws InterruptedException {
        for (int i = 0; i < 1000 && Stubs.activation.messages().size() < n; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(n, Stubs.activation.messages().size());
        return Stubs.activation.lastCode(phone);
    }

    private void pickCountry(String name) {
        click(R.id.imgCountryFlag);
        ShadowAlertDialog picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        picker.clickOnItem(Arrays.asList(picker.getItems()).indexOf(name));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void requestCode(String number) {
        view(R.id.phoneNumber).setText(number);
        click(R.id.getSetupCodeButton);
    }

    private void enterCode(String code) {
        view(R.id.setupCode).setText(code);
        click(R.id.setupButton);
    }

    @Test
    public void rightCodeSetsUpTheProfileAndOpensIt() throws Exception {
        assertEquals("GB", view(R.id.txtFlagIsoCode).getText().toString());
        assertEquals(new CountryPicker.Builder().build().getCountryByISO("GB").getFlag(),
                shadowOf(((ImageView) setup.findViewById(R.id.imgCountryFlag)).getDrawable()).getCreatedFromResId());
        assertEquals("+44", view(R.id.phoneNumber).getText().toString().trim());
        pickCountry("Norway (+47)");
        assertEquals("NO", view(R.id.txtFlagIsoCode).getText().toString());
        assertEquals("+47", view(R.id.phoneNumber).getText().toString().trim());

        requestCode("+47 406 12 345");
        String code = awaitCode(1, PHONE);
        assertTrue(code.matches("\\d{4}"));
        assertEquals(PHONE, view(R.id.edtPhonePreview).getText().toString());
        enterCode(code);

        assertEquals(ProfileActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Profile stored = new Profile(app, Profile.DATABASE_NAME);
        assertTrue(stored.isSetup());
        assertEquals(PHONE, stored.getPhoneNumber());
        assertEquals(code, stored.getCode());
    }

    @Test
    public void theCodeScreenAndItsCodeOutliveARecreation() throws Exception {
        pickCountry("Norway (+47)");
        requestCode(PHONE);
        String code = awaitCode(1, PHONE);
        setup = controller.recreate().get();
        assertEquals(PHONE, view(R.id.edtPhonePreview).getText().toString());
        enterCode(code);
        assertEquals(ProfileActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSimNumberWithoutASimCountryIsReadAsAUsNumber() {
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimCountryIso("");
        shadowOf(telephony).setLine1Number("5125550100");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS);
        setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        assertEquals("US", view(R.id.txtFlagIsoCode).getText().toString());
        assertEquals("+15125550100", view(R.id.phoneNumber).getText().toString().replaceAll("[^+\\d]", ""));
    }

    @Test
    public void badNumberAndWrongCodesAreRefusedAndTheFourthBringsANewCode() throws Exception {
        // national digits typed after the SIM's country are formatted for that country
        view(R.id.phoneNumber).setText("");
        view(R.id.phoneNumber).append("02079460000");
        assertEquals("020 7946 0000", view(R.id.phoneNumber).getText().toString());

        pickCountry("Norway (+47)");
        requestCode("+47 406");
        assertEquals(app.getString(R.string.phone_number_invalid_length), dialogText(android.R.id.message));

        requestCode(PHONE);
        awaitCode(1, PHONE);
        for (int i = 0; i < 4; i++)
            enterCode("00000"); // never one of the 4-digit codes
        assertEquals(app.getString(R.string.invalid_code), dialogText(androidx.appcompat.R.id.alertTitle));
        String second = awaitCode(2, PHONE);
        for (int i = 0; i < 3; i++)
            enterCode("00000");
        enterCode(second); // still valid after 3 more wrong tries
        assertEquals(ProfileActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void activationFromTheMenuReKeysTheProfile() throws Exception {
        MainScreenTest.phone(null);
        ButtonActivity main = Robolectric.buildActivity(ButtonActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.action_activation, 0);
        setup = Robolectric.buildActivity(SetupActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();

        pickCountry("Norway (+47)");
        requestCode("+47 406 12 346");
        String code = awaitCode(1, "+4740612346");
        enterCode(code);
        assertTrue(setup.isFinishing());
        Profile stored = new Profile(app, Profile.DATABASE_NAME);
        assertEquals("+4740612346", stored.getPhoneNumber());
        assertEquals(code, stored.getCode());
        assertEquals("Ann", stored.getName());
    }
}
