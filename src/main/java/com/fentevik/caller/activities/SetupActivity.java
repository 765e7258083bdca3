/*
 * Registers a phone number through SMS code verification across two screens. The phone screen
 * takes its country from the SIM and, where permitted, prefills the device number. getSetupCode
 * then normalises and validates the number, switches to the code screen and calls
 * generateAndSendCode, which makes a 4-digit random code and sends it with the number through
 * ActivationServer, or in debug mode places it straight into the field. A matching code leads to
 * setup, which stores the number and either updates the existing profile, when started with the
 * fromButtonView extra, or sets up a new one and opens ProfileActivity. The number, and the code
 * while it is being entered, survive activity recreation through the saved instance state.
 */
package com.fentevik.caller.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.Optional;
import butterknife.Unbinder;

import com.mukesh.countrypicker.Country;
import com.mukesh.countrypicker.CountryPicker;
import com.fentevik.caller.R;
import com.fentevik.caller.common.Caller;
import com.fentevik.caller.common.DeviceManager;
import com.fentevik.caller.common.ErrorHandler;
import com.fentevik.caller.common.Helper;
import com.fentevik.caller.common.PreferencesHelper;
import com.fentevik.caller.common.Profile;
import com.fentevik.caller.common.Validator;
import com.fentevik.caller.http.ActivationServer;

import java.security.SecureRandom;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class SetupActivity extends AppCompatActivity {
    /**
     * Picks the layout initScreen inflates; ENTER_CODE also sets enteringCode.
     */
    enum Screen {
        ENTER_PHONE,
        ENTER_CODE,
    }

    /**
     * Request code that onRequestPermissionsResult matches to recognise this screen's phone number
     * permission request.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE_OR_NUMBERS = 0;

    private static final String TAG = "SMSetupActivity";
    private static final String STATE_PHONE_NUMBER = "phoneNumber";
    private static final String STATE_CODE = "code";
    public static final int CODE_LENGTH = 4;
    public static final int EXPECTED_PHONE_NUMBER_LENGTH = 10;
    private String phoneNumber;
    /**
     * The code the user must type; each generateAndSendCode replaces it, so an earlier code stops
     * matching.
     */
    private String code;

    private boolean enteringCode = false;

    /**
     * Wrong entries since the last code was generated; reaching 4 triggers a fresh code.
     */
    private int codeAttemptsCount;

    /**
     * The bound views are Nullable because each layout holds only some of them; ButterKnife binds
     * whichever ones the current layout has.
     */
    @Nullable
    @BindView(R.id.phoneNumber)
    EditText phoneNumberField;
    @Nullable
    @BindView(R.id.setupCode)
    EditText setupCodeTxt;

    /**
     * Being static, the watcher is shared across instances, so it is always removed from the field
     * before a replacement is attached, keeping two formatters off the same text.
     */
    private static PhoneNumberFormattingTextWatcher numberTextWatcher;
    @Nullable
    @BindView(R.id.txtFlagIsoCode)
    TextView txtFlagISOIcon;
    @Nullable
    @BindView(R.id.imgCountryFlag)
    ImageView imgCountryFlag;
    @Nullable
    @BindView(R.id.edtPhonePreview)
    EditText edtPhonePreview;

    private Unbinder unbinder;
    private final CountryPicker picker;
    Profile profile;

    private boolean fromButtonView = false;
    /**
     * The profile's number before editing, given a leading '+', and later passed to updateSetup
     * together with the new number and code.
     */
    private String oldPhoneNumber;

    public SetupActivity() {
        picker = new CountryPicker.Builder().with(this).listener(this::onSelectCountry).build();
    }

    private void onSelectCountry(Country country) {
        // The old watcher is detached first. The new one is attached through post, which runs
        // after this method returns, so the dial code set below goes in unformatted.
        phoneNumberField.removeTextChangedListener(numberTextWatcher);
        numberTextWatcher = null;
        numberTextWatcher = new PhoneNumberFormattingTextWatcher(country.getCode());
        phoneNumberField.post(() -> phoneNumberField.addTextChangedListener(numberTextWatcher));

        imgCountryFlag.setImageResource(country.getFlag());
        phoneNumberField.setText(country.getDialCode());
        phoneNumberField.setSelection(country.getDialCode().length());
        txtFlagISOIcon.setText(country.getCode());
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Optional
    @OnClick(R.id.imgCountryFlag)
    void onClickCountryFlag() {
        picker.showDialog(getSupportFragmentManager());
    }

    @Optional
    @OnEditorAction(R.id.phoneNumber)
    boolean onClickPhoneNumber(TextView v, int actionId, KeyEvent event) {
        // && binds tighter than ||, so this fires on an Enter key event, or on the Done action
        // even when event is null. Returning false leaves the event unconsumed.
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {

            getSetupCode();
        }

        return false;
    }

    @Optional
    @OnEditorAction(R.id.setupCode)
    boolean onSetupCodeEditorAction(TextView v, int actionId, KeyEvent event) {
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {

            setupAttempt(setupCodeTxt.getText().toString());
        }

        return false;
    }

    // Builds a numeric code of the given length from random digits
    private String generateCode(final int count) {
        // SecureRandom keeps the digits unpredictable; each nextInt(10) yields 0-9, which forDigit
        // maps to '0'-'9'.
        Random random = new SecureRandom();
        final char[] digits = new char[count];
        for (int i = 0; i < count; i++) {
            digits[i] = generateDigit(random);
        }
        return new String(digits);
    }

    private static char generateDigit(final Random random) {
        return Character.forDigit(random.nextInt(10), 10);
    }

    /**
     * Keeps only digit characters: "+1 (555) 010-0199" becomes "15550100199", and null gives "".
     */
    private static String phoneNumberDigitsOnly(final String s) {
        if (s == null) {
            return "";
        }
        final StringBuilder digitsOnly = new StringBuilder();
        for (int i = 0, len = s.length(); i < len; i++) {
            char c = s.charAt(i);
            if (Character.isDigit(c)) {
                digitsOnly.append(c);
            }
        }
        return digitsOnly.toString();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ErrorHandler.register(this);

        Caller caller = (Caller) getApplicationContext();
        profile = caller.getProfile();


        // Order matters: the layout must be inflated and bound before setupCountryPicker touches
        // its views, and populatePhoneNumber runs last so a known device number replaces the dial
        // code the picker wrote.
        initScreen(Screen.ENTER_PHONE);
        setupCountryPicker();
        populatePhoneNumber();
    }

    private void populatePhoneNumber() {
        // On Android 5.x and lower, read the SIM phone number
        if (Build.VERSION.SDK_INT < 23) {
            phoneNumber = getPhoneNumberOld();
        }
        // On Android 6+, read the SIM phone number if permitted, otherwise request the permission
        else {
            phoneNumber = getPhoneNumberNew();
        }

        // When editing from the button view, both the old and the new number are given a leading
        // '+' so they take the same form.
        if (getIntent().getExtras() != null && getIntent().hasExtra("fromButtonView"))
        {
            fromButtonView = getIntent().getExtras().getBoolean("fromButtonView");

            oldPhoneNumber = profile.getPhoneNumber();
            if (!oldPhoneNumber.startsWith("+"))
            {
                oldPhoneNumber = "+" + oldPhoneNumber;
            }
            if (phoneNumber != null && !phoneNumber.startsWith("+"))
            {
                phoneNumber = "+" + phoneNumber;
            }
        }

        // A null number, from a missing permission or an unparsable SIM number, leaves the
        // picker's dial code in the field.
        if (phoneNumber != null){
            phoneNumberField.setText(phoneNumber);
            phoneNumberField.setSelection(phoneNumberField.getText().length());
        }
    }

    private void setupCountryPicker() {
        Country country = picker.getCountryFromSIM();
        // After initScreen the field is a fresh view, but the shared watcher is removed anyway
        // before it is replaced.
        if (numberTextWatcher != null) {
            phoneNumberField.removeTextChangedListener(numberTextWatcher);
        }

        if (country != null) {
            numberTextWatcher = new PhoneNumberFormattingTextWatcher(country.getCode());
            phoneNumberField.addTextChangedListener(numberTextWatcher);
            imgCountryFlag.setImageResource(country.getFlag());
            txtFlagISOIcon.setText(country.getCode());
            phoneNumberField.setText(country.getDialCode());
            phoneNumberField.setSelection(country.getDialCode().length());
        } else {
            // Without a SIM country the screen falls back to the US: the US formatter, flag and
            // label, and "+1" with the cursor after it at position 2.
            numberTextWatcher = new PhoneNumberFormattingTextWatcher("US");
            phoneNumberField.addTextChangedListener(numberTextWatcher);
            imgCountryFlag.setImageResource(R.drawable.flag_us);
            txtFlagISOIcon.setText("US");
            phoneNumberField.setText("+1");
            phoneNumberField.setSelection(2);
        }
    }

    private void initScreen(Screen screen) {
        // Kept in step with the layout so that onBackPressed and onSaveInstanceState know which
        // screen is showing.
        enteringCode = screen == Screen.ENTER_CODE;

        // Bindings to the old layout's views are released before setContentView replaces them.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }

        switch (screen) {
            case ENTER_PHONE:
                setContentView(R.layout.activity_setup_phone);
                break;
            case ENTER_CODE:
                setContentView(R.layout.activity_setup_code);
                break;
        }

        // Rebinding after setContentView points the fields at the new layout's views, and views
        // absent from it stay null.
        unbinder = ButterKnife.bind(this);
        Helper.fixActionBar(getActionBar());
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private String getPhoneNumberOld() {
        // Rebuilds the number around the SIM dial code. With dial code "+44" and line number
        // "447700900123", the digits give "+447700900123", removing "+44" leaves "7700900123", and
        // prepending gives "+447700900123". Without a TelephonyManager the result is just the dial
        // code.
        TelephonyManager phoneManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        Country country = picker.getCountryFromSIM();
        String dialCode = (country != null) ? country.getDialCode() : "+1";

        String number = (phoneManager != null) ? "+" + phoneNumberDigitsOnly(phoneManager.getLine1Number()) : "";
        number = number.replace(dialCode, "");
        number = dialCode + number.replace("+", "");

        if (!number.startsWith("+")) {
            number = "+" + number;
        }
        return number;
    }

    private boolean hasPhoneNumberPermission() {
        // From Android 8 READ_PHONE_NUMBERS is checked; on earlier versions either READ_SMS or
        // READ_PHONE_STATE is enough.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_GRANTED;
        } else {
            return ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        }
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    @RequiresApi(api = Build.VERSION_CODES.M)
    private String getPhoneNumberNew() {
        TelephonyManager phoneManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        if (phoneManager != null) {
            if (hasPhoneNumberPermission()) {
                // This also writes the raw number to the field, which populatePhoneNumber then
                // overwrites with the returned value.
                phoneNumber = phoneManager.getLine1Number();
                if (phoneNumber != null) {
                    Country country = picker.getCountryFromSIM();
                    // Converts to E.164 with the SIM country, or "US" when there is none;
                    // formatNumberToE164 returns null for a number it cannot parse.
                    return PhoneNumberUtils.formatNumberToE164(phoneNumber, (country != null) ? country.getCode() : "US");
                }
            } else {
                // Returns null for now; if the permission is granted, onRequestPermissionsResult
                // runs populatePhoneNumber again.
                requestPhonePermission();
            }
        }

        return null;
    }

    private void requestPhonePermission() {
        String permission;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            permission = Manifest.permission.READ_PHONE_NUMBERS;
        } else {
            permission = Manifest.permission.READ_PHONE_STATE;
        }

        // The rationale alert is shown alongside the permission request, not in place of it.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            // Show an alert that explains why we need the phone number permission
            showAlertDialog("Error", getString(R.string.phone_number_permission_denied));
        }

        ActivityCompat.requestPermissions(this, new String[]{permission}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE_OR_NUMBERS);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults
    ) {
        // Only a single granted result for this request code refills the number; a denial leaves
        // the field as it is.
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_PHONE_STATE_OR_NUMBERS && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            populatePhoneNumber();
        }
    }

    private void relayCode() {
        Log.i(TAG, "Sending activation SMS to " + phoneNumber);

        ActivationServer.Request request = ActivationServer.Request.make(
                phoneNumber,
                code
        );

        // A non-2xx response and a transport failure both show the same error, and a successful
        // send shows nothing.
        ActivationServer.INSTANCE.activate(request).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (!response.isSuccessful())
                    runOnUiThread(() -> showAlertDialog("Error", getString(R.string.unable_retrieving_code)));
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                runOnUiThread(() -> showAlertDialog("Error", getString(R.string.unable_retrieving_code)));
            }
        });
    }

    private static String formatPhoneNumberE164(String phoneNumber) {
        if (phoneNumber.startsWith("+")) {
            return phoneNumber;
        }

        if (phoneNumber.startsWith("00")) {
            return phoneNumber.replaceFirst("00", "+");
        }

        return "+" + phoneNumber;
    }

    private void setup() {
        // The number goes into preferences before the profile is touched, on both paths.
        PreferencesHelper.setPhoneNumber(this, phoneNumber);

        if (fromButtonView) {
            // Editing path: hands the old number, new number and code to the profile, then returns
            // to the screen that launched this one.
            profile.updateSetup(oldPhoneNumber, phoneNumber, code);
            finish();
        }
        else {
            // A profile that is already set up is left unchanged, but ProfileActivity still opens.
            if (!profile.isSetup()) {
                profile.setup(phoneNumber, code);
            }
            Intent buttonIntent = new Intent(this, ProfileActivity.class);
            startActivity(buttonIntent);
            finish();
        }
    }

    @Optional
    @OnClick(R.id.getSetupCodeButton)
    void getSetupCode() {
        DeviceManager.hideKeyboard(this);

        // The field text is reduced to digits, then formatted with the ISO code shown beside the
        // flag, and validation uses that same ISO code.
        phoneNumber = Validator.formatNumberE164(phoneNumberDigitsOnly(phoneNumberField.getText().toString()), txtFlagISOIcon.getText().toString());

        if (!Validator.isValidPhoneNumber(phoneNumber, txtFlagISOIcon.getText().toString())) {
            showAlertDialog("Error", getString(R.string.phone_number_invalid_length));
        } else {
            Log.i("SetupActivity", "Requesting setup code");
            displayToast(getString(R.string.code_requested_msg));
            // initScreen swaps in the code layout, so edtPhonePreview is the code screen's view,
            // bound only now.
            initScreen(Screen.ENTER_CODE);
            edtPhonePreview.setText(phoneNumber);
            generateAndSendCode();
        }
    }

    public void generateAndSendCode() {
        // Every new code resets the attempt counter.
        code = generateCode(CODE_LENGTH);
        codeAttemptsCount = 0;

        Caller caller = (Caller) getApplicationContext();
        // In debug mode no request is sent and the code is written straight into the field.
        if (caller.isInDebugMode()) {
            setupCodeTxt.setText(code);
        } else {
            relayCode();
        }
    }

    @Optional
    @OnClick(R.id.setupButton)
    void setupAttempt(@SuppressWarnings("unused") View v) {
        DeviceManager.hideKeyboard(this);
        String enteredCode = setupCodeTxt.getText().toString();
        setupAttempt(enteredCode);
    }

    private void setupAttempt(String enteredCode) {
        // Exact string match, so spaces around the entered code make it fail.
        if (enteredCode.equals(code)) {
            setup();
        } else {
            showAlertDialog(getString(R.string.invalid_code), "The code you entered is not valid. Please try again.");
            // The count rises after the alert, so the fourth wrong entry brings it to 4, which
            // replaces the code and sends a new one.
            codeAttemptsCount++;
            if (codeAttemptsCount >= 4) {
                generateAndSendCode();
            }

        }
    }

    private void displayToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Cancels out of setup screen
     * if set up from button view then returns to it
     * else deletes the profile and, on success, opens the button view
     */
    public void doCancel(View view) {
        if (fromButtonView) {
            finish();
        } else {
            if (((Caller) getApplication()).deleteProfile()) {
                Intent finishIntent = new Intent(this, ButtonActivity.class);
                startActivity(finishIntent);
            }
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(STATE_PHONE_NUMBER, phoneNumber);
        // The code is saved only on the code screen, so onRestoreInstanceState picks the screen by
        // whether the code is null.
        outState.putString(STATE_CODE, enteringCode ? code : null);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        phoneNumber = savedInstanceState.getString(STATE_PHONE_NUMBER);
        code = savedInstanceState.getString(STATE_CODE);
        // Restoring rebuilds the layout, and the phone screen also re-runs setupCountryPicker,
        // which resets the field to the SIM country's dial code.
        if (code != null) {
            initScreen(Screen.ENTER_CODE);
        } else {
            initScreen(Screen.ENTER_PHONE);
            setupCountryPicker();
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    public void onBackPressed() {
        // Back from the code screen returns to the phone screen instead of leaving, with the field
        // reset to the dial code.
        if (enteringCode) {
            initScreen(Screen.ENTER_PHONE);
            setupCountryPicker();
        } else {
            super.onBackPressed();
        }
    }

    @Optional
    @OnClick(R.id.btnResend)
    public void gotoPhone(View v) {
        // Resend only returns to the phone screen; a new code is made once the number is submitted
        // again.
        initScreen(Screen.ENTER_PHONE);
        setupCountryPicker();
    }

    /**
     * Every error on this screen uses this dialog, whose Cancel button only dismisses it.
     */
    final void showAlertDialog(String title, String msg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setNeutralButton(getString(R.string.cancel), (dialog, id) -> dialog.dismiss());
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
