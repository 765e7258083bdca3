/*
 * Lets the user create or edit their profile: name, email, PIN, organization, language, blood
 * type, body data, a photo and up to three emergency contacts, each with its own country for phone
 * formatting. onCreate reads the network country (falling back to US), binds the views, takes the
 * shared Profile from the Caller application object and fills every field from it. The Profile
 * object, the PreferencesHelper country choices and the ecCounter field are shared by the loading,
 * revealing and saving paths. Saving validates the form, stores each contact's country, converts
 * the phone numbers to E.164 and writes everything through profile.updateProfile. It then may open
 * ButtonActivity, and if the email changed while registered it clears the registration before
 * finishing.
 */
package com.fentevik.caller.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.mukesh.countrypicker.Country;
import com.mukesh.countrypicker.CountryPicker;
import com.fentevik.caller.R;
import com.fentevik.caller.common.Caller;
import com.fentevik.caller.common.Helper;
import com.fentevik.caller.common.PreferencesHelper;
import com.fentevik.caller.common.Profile;
import com.fentevik.caller.common.ProfilePicture;
import com.fentevik.caller.common.SpinnerHelper;
import com.fentevik.caller.common.Validator;
import com.fentevik.caller.common.View.CustomDialog;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Receives clicks on the three flag images through onClick and the Next key on the three contact
 * email fields through onEditorAction.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ProfileActivity  extends AppCompatActivity implements View.OnClickListener,
        TextView.OnEditorActionListener {

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
     * camera results from gallery results.
     */
    private static final int BROWSE_GALLERY = 2;
    private static final int TAKE_PICTURE = 1;

    /**
     * Keys passed to countryPick so the picker's callback knows which of the three contact phone
     * fields to update.
     */
    private static final int PHONE_NUMBER_1 = 10;
    private static final int PHONE_NUMBER_2 = 20;
    private static final int PHONE_NUMBER_3 = 30;

    /**
     * Error text built by validate and read by save, which uses it for the error dialog after a
     * failed validation.
     */
    String msg = "";

    Profile profile;
    ProfilePicture profilePicture;
    EditText nameField, surnameField, emailField, organizationField, pinCodeField, specialNeedsField,
            ecNameField_1, ecRelationshipField_1, ecPhoneField_1, ecEmailField_1,
            ecNameField_2, ecRelationshipField_2, ecPhoneField_2, ecEmailField_2,
            ecNameField_3, ecRelationshipField_3, ecPhoneField_3, ecEmailField_3,
            otherLanguageField, organizationIdField, heightField, weightField;
    ImageView imgProfile;
    private ImageView imgCountryFlag1, imgCountryFlag2, imgCountryFlag3;
    String selectedLanguage, selectedBloodType;
    /**
     * Email the profile had when the screen opened; a non-empty value switches on edit mode, and a
     * saved email that differs from it can trigger removal of the registration.
     */
    private String oldEmail;
    Spinner spinLanguages, spinBloodTypes;
    ArrayAdapter<String> languagesAdapter;
    ArrayAdapter<String> bloodTypesAdapter;
    Switch toggleSignLanguage;
    CustomDialog alertDialog;
    private String isoCodeFromTelephony;
    private Country country;
    /**
     * Static, so the watcher objects outlive a single activity instance; each one is removed from
     * its field before a new one is attached, so a field never formats with two countries at once.
     */
    private static PhoneNumberFormattingTextWatcher numberTextWatcher;
    private static PhoneNumberFormattingTextWatcher numberTextWatcher2;
    private static PhoneNumberFormattingTextWatcher numberTextWatcher3;
    private LinearLayout ec1, ec2, ec3;
    private TextView txtFlagIsoCode1, txtFlagIsoCode2, txtFlagIsoCode3;
    /**
     * Drawable resource ids of the flag chosen for each contact; they stay 0 until a stored
     * preference or the country picker sets them, and save writes them back, so 0 at load means no
     * stored choice.
     */
    private int phoneFlag1, phoneFlag2, phoneFlag3;
    private Button btnAddEc;
    /**
     * True when the loaded profile already had an email; saveAction uses it to decide whether the
     * save should request a test call.
     */
    boolean isEditMode = false;
    /**
     * Set from the "fromButtonView" intent extra; when true the PIN views are hidden and save does
     * not start ButtonActivity.
     */
    private boolean fromButtonView = false;
    /**
     * Number of emergency contact blocks already revealed (0 to 3); showEcFields uses it to choose
     * the next block, and addEc and ecFieldsOnEdit advance it.
     */
    int ecCounter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);

        Helper.fixActionBar(getActionBar());

        // Must be read before initView, which hides the PIN views based on this flag.
        if(getIntent().getExtras() != null && getIntent().hasExtra("fromButtonView")){
            fromButtonView = getIntent().getExtras().getBoolean("fromButtonView");
        }

        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The ISO code is upper-cased for the CountryPicker lookup; an empty value, as when no
        // network is registered, falls back to "US".
        isoCodeFromTelephony = manager.getNetworkCountryIso();

        isoCodeFromTelephony = isoCodeFromTelephony.toUpperCase();
        if (isoCodeFromTelephony.isEmpty()) {
            isoCodeFromTelephony = "US";
        }

        // Views must be bound before setGUIFieldsFromDatabase writes into them.
        initView();

        profile = ((Caller) getApplicationContext()).getProfile();

        setGUIFieldsFromDatabase();

        // Captured after the fields are filled but from the Profile itself, so later edits in the
        // email field do not affect it.
        oldEmail = profile.getEmail();
        if (oldEmail != null && !oldEmail.equals("")) isEditMode = true;
    }

    private void initView() {
        nameField = findViewById(R.id.nameField);
        surnameField = findViewById(R.id.surnameField);
        emailField = findViewById(R.id.emailField);
        pinCodeField = findViewById(R.id.pinCodeField);
        organizationField = findViewById(R.id.organizationField);
        organizationIdField = findViewById(R.id.organizationIdField);
        heightField = findViewById(R.id.heightField);
        weightField = findViewById(R.id.weightField);
        specialNeedsField = findViewById(R.id.specialNeedsField);
        imgProfile = findViewById(R.id.imgProfile);
        ecNameField_1 = findViewById(R.id.ecNameField1);
        ecRelationshipField_1 = findViewById(R.id.ecRelationshipField1);
        ecPhoneField_1 = findViewById(R.id.ecPhoneField1);
        ecEmailField_1 = findViewById(R.id.ecEmailField1);
        // The three contact email fields use onEditorAction so that the Next key jumps to the same
        // contact's phone field.
        ecEmailField_1.setOnEditorActionListener(this);

        ecNameField_2 = findViewById(R.id.ecNameField2);
        ecRelationshipField_2 = findViewById(R.id.ecRelationshipField2);
        ecPhoneField_2 = findViewById(R.id.ecPhoneField2);
        ecEmailField_2 = findViewById(R.id.ecEmailField2);
        ecEmailField_2.setOnEditorActionListener(this);


        ecNameField_3 = findViewById(R.id.ecNameField3);
        ecRelationshipField_3 = findViewById(R.id.ecRelationshipField3);
        ecPhoneField_3 = findViewById(R.id.ecPhoneField3);
        ecEmailField_3 = findViewById(R.id.ecEmailField3);
        ecEmailField_3.setOnEditorActionListener(this);

        otherLanguageField = findViewById(R.id.otherLanguageField);
        spinLanguages = findViewById(R.id.spinLanguages);
        spinBloodTypes = findViewById(R.id.spinBloodType);
        toggleSignLanguage = findViewById(R.id.toggleSignLanguage);

        imgCountryFlag1 = findViewById(R.id.imgCountryFlag1);
        imgCountryFlag1.setOnClickListener(this);

        imgCountryFlag2 = findViewById(R.id.imgCountryFlag2);
        imgCountryFlag2.setOnClickListener(this);

        imgCountryFlag3 = findViewById(R.id.imgCountryFlag3);
        imgCountryFlag3.setOnClickListener(this);

        txtFlagIsoCode1 = findViewById(R.id.txtFlagIsoCode1);
        txtFlagIsoCode2 = findViewById(R.id.txtFlagIsoCode2);
        txtFlagIsoCode3 = findViewById(R.id.txtFlagIsoCode3);

        // The PIN field is only hidden here, not cleared; validate still checks its length, so the
        // PIN loaded from the profile must already be valid for a save to pass.
        if(fromButtonView){
            pinCodeField.setVisibility(View.GONE);
            findViewById(R.id.txtPinNoteTitle).setVisibility(View.GONE);
            findViewById(R.id.scrollPinNote).setVisibility(View.GONE);
        }

        ec1 = findViewById(R.id.ec1);
        ec2 = findViewById(R.id.ec2);
        ec3 = findViewById(R.id.ec3);
        btnAddEc = findViewById(R.id.btnAddEc);

        initSpinners();
    }

    private void initSpinners(){
        // Both spinners share spinnerListener, which tells them apart by view id.
        languagesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                SpinnerHelper.getInstance(this).getLanguages());
        spinLanguages.setAdapter(languagesAdapter);
        spinLanguages.setOnItemSelectedListener(spinnerListener);

        // blood types
        bloodTypesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                SpinnerHelper.getInstance(this).getBloodTypes());
        spinBloodTypes.setAdapter(bloodTypesAdapter);
        spinBloodTypes.setOnItemSelectedListener(spinnerListener);
    }

    private void startCamera() {

        // With no output URI given, the camera app returns only a small bitmap in the "data"
        // extra, which onActivityResult reads.
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraIntent, TAKE_PICTURE);
    }

    private void browseGallery() {

        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, BROWSE_GALLERY);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void setGUIFieldsFromDatabase() {
        // Default country from the network ISO; used for any contact with no stored flag and for
        // the dial code placed into a newly revealed phone field.
        country = new CountryPicker.Builder().build().getCountryByISO(isoCodeFromTelephony);

        nameField.setText(profile.getName());
        surnameField.setText(profile.getSurname());
        emailField.setText(profile.getEmail());
        pinCodeField.setText(profile.getPinCode());
        organizationField.setText(profile.getOrganization());
        organizationIdField.setText(profile.getOrganizationId());

        // A stored language that is not in the spinner list is treated as a custom entry: index 6,
        // the entry that reveals the free-text field, is selected and the text goes into
        // otherLanguageField.
        if(profile.getLanguage() != null && !profile.getLanguage().equals("") &&
                !SpinnerHelper.getInstance(this).getLanguages().contains(profile.getLanguage())) {
            spinLanguages.setSelection(SpinnerHelper.OTHER_LANGUAGE_INDEX);
            otherLanguageField.setText(profile.getLanguage());
            otherLanguageField.setVisibility(View.VISIBLE);
        } else {
            spinLanguages.setSelection(SpinnerHelper.getInstance(this).getLanguages().indexOf(profile.getLanguage()));
        }


        // The position comes from indexOf on the same list the adapter shows, so the spinner and
        // the stored text stay in step.
        spinBloodTypes.setSelection(SpinnerHelper.getInstance(this).getBloodTypes().indexOf(profile.getBloodType()));
        toggleSignLanguage.setChecked(profile.isSignLanguage());
        heightField.setText(profile.getHeight());
        weightField.setText(profile.getWeight());
        specialNeedsField.setText(profile.getSpecialNeeds());

        // The picture is stored as a JSON string; a null becomes "" and new JSONObject("") throws,
        // so the catch leaves the image empty and profilePicture unchanged (null on a fresh
        // screen), which save then writes as "".
        try {
            String profPic = profile.getProfilePicture();
            if (profPic == null) {
                profPic = "";
            }
            JSONObject jsonObj = new JSONObject(profPic);
            profilePicture = new ProfilePicture(jsonObj);

            if (!profilePicture.getEncoded().equals("")) {

                imgProfile.setImageBitmap(Helper.toBitmap(profilePicture.getEncoded()));
            }

        } catch (Exception ex) {

        }

        ecNameField_1.setText(profile.getEcName_1());
        ecRelationshipField_1.setText(profile.getEcRelationship_1());
        ecEmailField_1.setText(profile.getEcEmail_1());
        // A watcher left over from an earlier load is removed before a new one is made, so the
        // field formats for one country only.
        if (numberTextWatcher != null) {
            ecPhoneField_1.removeTextChangedListener(numberTextWatcher);
        }
        // A non-zero stored flag means the user picked a country for this contact earlier; its
        // stored ISO code (default "US") drives both the label and the formatter, otherwise the
        // network country is used.
        if(PreferencesHelper.getPhoneNumberFiledFlag1(this) != 0){
            imgCountryFlag1.setImageResource(PreferencesHelper.getPhoneNumberFiledFlag1(this));
            phoneFlag1 = PreferencesHelper.getPhoneNumberFiledFlag1(this);
            txtFlagIsoCode1.setText(PreferencesHelper.getPhoneNumberFieldISOCode1(this, "US"));

            numberTextWatcher =
                    new PhoneNumberFormattingTextWatcher(
                            PreferencesHelper.getPhoneNumberFieldISOCode1(this, "US"));
            ecPhoneField_1.addTextChangedListener(numberTextWatcher);
        } else {
            imgCountryFlag1.setImageResource(country.getFlag());
            txtFlagIsoCode1.setText(country.getCode());
            numberTextWatcher =
                    new PhoneNumberFormattingTextWatcher(country.getCode());
            ecPhoneField_1.addTextChangedListener(numberTextWatcher);
        }
        // The number is set after the watcher is attached, so the stored value passes through the
        // formatter for the chosen country.
        ecPhoneField_1.setText(profile.getEcPhoneNumber_1());

        ecNameField_2.setText(profile.getEcName_2());
        ecRelationshipField_2.setText(profile.getEcRelationship_2());
        ecEmailField_2.setText(profile.getEcEmail_2());


        if (numberTextWatcher2 != null) {
            ecPhoneField_2.removeTextChangedListener(numberTextWatcher2);
        }

        // Same load-or-default choice of country as the first contact, with its own preference
        // keys and watcher.
        if(PreferencesHelper.getPhoneNumberFiledFlag2(this) != 0){
            imgCountryFlag2.setImageResource(PreferencesHelper.getPhoneNumberFiledFlag2(this));
            phoneFlag2 = PreferencesHelper.getPhoneNumberFiledFlag2(this);
            txtFlagIsoCode2.setText(PreferencesHelper.getPhoneNumberFieldISOCode2(this, "US"));

            numberTextWatcher2 =
                    new PhoneNumberFormattingTextWatcher(
                            PreferencesHelper.getPhoneNumberFieldISOCode2(this, "US"));
            ecPhoneField_2.addTextChangedListener(numberTextWatcher2);
        } else {
            imgCountryFlag2.setImageResource(country.getFlag());
            txtFlagIsoCode2.setText(country.getCode());
            numberTextWatcher2 =
                    new PhoneNumberFormattingTextWatcher(country.getCode());
            ecPhoneField_2.addTextChangedListener(numberTextWatcher2);
        }
        ecPhoneField_2.setText(profile.getEcPhoneNumber_2());

        ecNameField_3.setText(profile.getEcName_3());
        ecRelationshipField_3.setText(profile.getEcRelationship_3());
        ecEmailField_3.setText(profile.getEcEmail_3());

        if (numberTextWatcher3 != null) {
            ecPhoneField_3.removeTextChangedListener(numberTextWatcher3);
        }

        // Same load-or-default choice of country as the first two contacts, for the third one.
        if(PreferencesHelper.getPhoneNumberFiledFlag3(this) != 0){
            imgCountryFlag3.setImageResource(PreferencesHelper.getPhoneNumberFiledFlag3(this));
            phoneFlag3 = PreferencesHelper.getPhoneNumberFiledFlag3(this);
            txtFlagIsoCode3.setText(PreferencesHelper.getPhoneNumberFieldISOCode3(this, "US"));

            numberTextWatcher3 =
                    new PhoneNumberFormattingTextWatcher(
                            PreferencesHelper.getPhoneNumberFieldISOCode3(this, "US"));
            ecPhoneField_3.addTextChangedListener(numberTextWatcher3);
        } else {
            imgCountryFlag3.setImageResource(country.getFlag());
            txtFlagIsoCode3.setText(country.getCode());
            numberTextWatcher3 =
                    new PhoneNumberFormattingTextWatcher(country.getCode());
            ecPhoneField_3.addTextChangedListener(numberTextWatcher3);
        }
        ecPhoneField_3.setText(profile.getEcPhoneNumber_3());

        // ecFieldsOnEdit reveals a block for each contact that has a name; showFileds then fixes
        // the add-button label and ecCounter to match.
        ecFieldsOnEdit();
        showFileds();
    }


    /**
     * A first-time save (no email at load) asks save to request a test call; edits of an existing
     * profile do not.
     */
    protected void saveAction(boolean isHardBack) {
        if (isEditMode) {
            save(isHardBack, false);
            return;
        }
         save(isHardBack, true);
    }


    /**
     * "Yes" marks a test call as next on the Caller object; "No" closes the screen.
     */
    private void testCallDialog() {
        new CustomDialog(this)
                .createQuestion(getString(R.string.question),
                        getString(R.string.do_you_want_to_make_testcall),
                        getString(R.string.positive_expression),
                        getString(R.string.negative_expression),
                        (dlg, id) -> ((Caller)getApplicationContext()).setTestCallNext(true),
                        (dlg, id) -> finish()
                );
    }

    /**
     * Drops the stored organization name and registration status, so the app treats the user as
     * unregistered.
     */
    private void clearRegistrationFromPreference() {
        PreferencesHelper.setOrganizationName(this, "");
        PreferencesHelper.setRegistrationStatus(this, false);
    }

    private  void showRegistrationRemovedNotice() {
        alertDialog = new CustomDialog(this);

        // Pressing OK clears the registration again and finishes; this is how the screen closes
        // when save skips its own finish call.
        alertDialog.createNeutral(getString(R.string.info),
                getString(R.string.registration_removed_alert), getString(R.string.button_ok),
                (dlg, id) -> {
                    clearRegistrationFromPreference();
                    alertDialog.dissmiss();

                    finish();
                }, false);
    }

    /**
     * Only a valid form is written; an invalid one either closes with a toast (back path) or shows
     * the collected errors in a dialog, depending on isBack.
     */
    private void save(boolean isBack, boolean isTestCallFlag) {

        boolean isValid = validate();

        if (isValid) {
            // First-time saves set the test-call flag both in memory and in preferences.
            if(isTestCallFlag) {
                ((Caller)getApplicationContext()).setTestCallNext(true);
                PreferencesHelper.setFlagToDoTestCall(this,true);
            }

            String name = nameField.getText().toString();
            String surname = surnameField.getText().toString();
            String email = emailField.getText().toString();
            String organization = organizationField.getText().toString();
            String organizationId = organizationIdField.getText().toString();
            String height = heightField.getText().toString();
            String weight = weightField.getText().toString();
            String specialNeeds = specialNeedsField.getText().toString();
            String ecName_1 = ecNameField_1.getText().toString();
            String ecRelationship_1 = ecRelationshipField_1.getText().toString();
            String ecPhoneNumber_1 = ecPhoneField_1.getText().toString();
            String ecEmail_1 = ecEmailField_1.getText().toString();
            String ecName_2 = ecNameField_2.getText().toString();
            String ecRelationship_2 = ecRelationshipField_2.getText().toString();
            String ecPhoneNumber_2 = ecPhoneField_2.getText().toString();
            String ecEmail_2 = ecEmailField_2.getText().toString();
            String ecName_3 = ecNameField_3.getText().toString();
            String ecRelationship_3 = ecRelationshipField_3.getText().toString();
            String ecPhoneNumber_3 = ecPhoneField_3.getText().toString();
            String ecEmail_3 = ecEmailField_3.getText().toString();
            String pinCode = pinCodeField.getText().toString();
            // The chosen countries are stored before the numbers are converted, so the next load
            // restores the same flag, label and formatter.
            PreferencesHelper.setPhoneNumberFieldISOCode1(this, txtFlagIsoCode1.getText().toString());
            PreferencesHelper.setPhoneNumberFieldISOCode2(this, txtFlagIsoCode2.getText().toString());
            PreferencesHelper.setPhoneNumberFieldISOCode3(this, txtFlagIsoCode3.getText().toString());

            PreferencesHelper.setPhoneNumberFiledFlag1(this, phoneFlag1);
            PreferencesHelper.setPhoneNumberFiledFlag2(this, phoneFlag2);
            PreferencesHelper.setPhoneNumberFiledFlag3(this, phoneFlag3);

            // Each number is converted with the ISO code shown beside its own field, so the same
            // digits give different E.164 results for different countries.
            ecPhoneNumber_1 = Validator.formatNumberE164(ecPhoneNumber_1, txtFlagIsoCode1.getText().toString());
            ecPhoneNumber_2 = Validator.formatNumberE164(ecPhoneNumber_2, txtFlagIsoCode2.getText().toString());
            ecPhoneNumber_3 = Validator.formatNumberE164(ecPhoneNumber_3, txtFlagIsoCode3.getText().toString());

            String strProfilePic = "";
            try {
                // A null picture, as when none was ever set or the stored JSON failed to parse, is
                // saved as an empty string.
                strProfilePic = profilePicture != null ? profilePicture.toJSON().toString() : "";
            } catch (Exception ex) {

            }
            // The spinner sets selectedLanguage to "" when the free-text entry is chosen, so the
            // typed text is used; for example choosing index 6 and typing a language stores that
            // typed text.
            selectedLanguage = selectedLanguage != null && !selectedLanguage.equals("") ? selectedLanguage : otherLanguageField.getText().toString();
            // isValid is always true at this point, since this branch runs only after validation
            // passes.
            profile.updateProfile(name, surname, email, selectedBloodType, specialNeeds, organization, organizationId,
                    selectedLanguage, strProfilePic, toggleSignLanguage.isChecked(),
                    height, weight,
                    ecName_1, ecRelationship_1, ecPhoneNumber_1, ecEmail_1,
                    ecName_2, ecRelationship_2, ecPhoneNumber_2, ecEmail_2,
                    ecName_3, ecRelationship_3, ecPhoneNumber_3, ecEmail_3, pinCode, isValid);

            // When the screen was not opened with fromButtonView, ButtonActivity comes next; a
            // first-time save starts it in a new task with the "test_flag" extra.
            if(!fromButtonView) {
                if(isTestCallFlag) {
                    Intent intent = new Intent(getApplicationContext(), ButtonActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("test_flag", true);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(this, ButtonActivity.class));
                }
            }

            // When the registration is removed, finishing is left to the OK button of the notice
            // dialog so the dialog stays visible.
            if (!checkIfWeNeedToRemoveRegistration()) {
                finish();
            }

        } else if (isBack) {
            if(!msg.equals(getString(R.string.empty_or_invalid_fields))) {
                Toast.makeText(this, getString(R.string.empty_or_invalid_mandatory_fields), Toast.LENGTH_LONG).show();
                finish();
            }
        } else if (!msg.equals(getString(R.string.empty_or_invalid_fields))) {
            final CustomDialog dialog = new CustomDialog(this);
            dialog.createNeutral(getString(R.string.error), msg, getString(R.string.button_ok), (dlg, id) -> dialog.dissmiss(), true);
        }
    }

    /**
     * Keeps only the characters Character.isDigit accepts, e.g. "+1 (555) 010-2030" gives
     * "15550102030"; an empty input returns "" at once.
     */
    private static String phoneNumberDigitsOnly(String number) {
        if (number.isEmpty()) return "";
        StringBuilder builder = new StringBuilder();

        char c;
        int i = 0;
        while (i < number.length()) {
            c = number.charAt(i);
            if (Character.isDigit(c)) {
                builder.append(c);
            }
            ++i;
        }
        return builder.toString();
    }

    /**
     * Returns true, after clearing the registration and showing the notice, only when an email
     * existed at load, now differs and the user is registered; save then does not finish.
     */
    private boolean checkIfWeNeedToRemoveRegistration() {
        boolean result = false;
        // Any non-null old value counts, so an empty old email with a newly typed one also
        // qualifies if the user is registered.
        if (oldEmail != null && !oldEmail.equals(emailField.getText().toString())) {
            boolean isRegistered = PreferencesHelper.isRegistered(this);
            if (isRegistered) {
                // remove
                result = true;
                clearRegistrationFromPreference();
                showRegistrationRemovedNotice();
            }
        }

        return result;
    }


    /**
     * Starts msg over with the header on each call and appends one line per failing field; e.g. an
     * empty surname plus a PIN of wrong length adds the last-name label and then the
     * "<length>-digit PIN" line.
     */
    private boolean validate() {
        boolean isValid = true;
        msg = getString(R.string.empty_or_invalid_fields) + "\n";
        if (nameField.getText().toString().trim().equals("")) {
            msg = msg + getString(R.string.new_line) + getString(R.string.name);
            isValid = false;
        }

        if (surnameField.getText().toString().trim().equals("")) {
            msg = msg + getString(R.string.new_line) + getString(R.string.last_name);
            isValid = false;
        }

        if (emailField.getText().toString().trim().equals("")) {
            msg = msg + getString(R.string.new_line) + getString(R.string.email);
            isValid = false;
        } else {
            // A non-empty email still fails when Validator rejects its format, and gets the same
            // message line as an empty one.
            if (!Validator.isValidEmail(emailField.getText())) {
                msg = msg + getString(R.string.new_line) + getString(R.string.email);
                isValid = false;
            }
        }

        String pinStr = pinCodeField.getText().toString().trim();
        int pinLenght = getResources().getInteger(R.integer.max_length_pin);
        // The PIN must have exactly the length set by R.integer.max_length_pin, not merely at most
        // that many characters.
        if (pinStr.equals("") || pinStr.length() != pinLenght) {
            msg = msg + getString(R.string.new_line) + pinLenght + "-digit PIN";
            isValid = false;
        }

        // Contact phones are optional and checked only when non-empty, against the ISO code shown
        // beside the field; a revealed block still holding only the dial code from showEcFields is
        // checked too.
        if (ecPhoneField_1 != null  && !ecPhoneField_1.getText().toString().equals("")) {
            if (!Validator.isValidPhoneNumber(ecPhoneField_1.getText().toString(), txtFlagIsoCode1.getText().toString())) {
                msg = msg + getString(R.string.new_line) + getString(R.string.first_emergency_number);
                isValid = false;
            }
        }

        if (ecPhoneField_2 != null && !ecPhoneField_2.getText().toString().equals("")) {
            if (!Validator.isValidPhoneNumber(ecPhoneField_2.getText().toString(), txtFlagIsoCode2.getText().toString())) {
                msg = msg + getString(R.string.new_line) + getString(R.string.second_emergency_number);
                isValid = false;
            }
        }

        if (ecPhoneField_3 != null && !ecPhoneField_3.getText().toString().equals("")) {
            if (!Validator.isValidPhoneNumber(ecPhoneField_3.getText().toString(), txtFlagIsoCode3.getText().toString())) {
                msg = msg + getString(R.string.new_line) + getString(R.string.third_emergency_number);
                isValid = false;
            }
        }

        // Contact emails are also optional and checked only when non-empty.
        if (ecEmailField_1 != null && !ecEmailField_1.getText().toString().equals("")) {
            if (!Validator.isValidEmail(ecEmailField_1.getText())) {
                msg = msg + getString(R.string.new_line) + getString(R.string.first_emergency_email);
                isValid = false;
            }
        }

        if (ecEmailField_2 != null && !ecEmailField_2.getText().toString().equals("")) {
            if (!Validator.isValidEmail(ecEmailField_2.getText())) {
                msg = msg + getString(R.string.new_line) + getString(R.string.second_emergency_email);
                isValid = false;
            }
        }

        if (ecEmailField_3 != null && !ecEmailField_3.getText().toString().equals("")) {
            if (!Validator.isValidEmail(ecEmailField_3.getText())) {
                msg = msg + getString(R.string.new_line) + getString(R.string.third_emergency_email);
                isValid = false;
            }
        }

        return isValid;

    }

    /**
     * Layout click handler for the add button: reveals the block for the current ecCounter, then
     * moves the counter on, so repeated taps reveal contacts 1, 2, 3 and then show "Max".
     */
    public void addEc(View view){
        showEcFields();
        ecCounter =ecCounter + 1;
    }

    /**
     * Sets the button label and ecCounter from which contact names are filled; e.g. names in
     * contacts 1 and 2 give ecCounter 2 and the "add third" label, and a third name hides the
     * button.
     */
    private void showFileds(){
        if(!ecNameField_1.getText().toString().trim().equals("")){
            ec1.setVisibility(View.VISIBLE);
            btnAddEc.setText(getString(R.string.add_second_emergency));
            ecCounter = 1;
        }
        if(!ecNameField_2.getText().toString().trim().equals("")){
            ec2.setVisibility(View.VISIBLE);
            btnAddEc.setText(getString(R.string.add_third_emergency));
            ecCounter = 2;
        }
        if(!ecNameField_3.getText().toString().trim().equals("")){
            ec3.setVisibility(View.VISIBLE);
            btnAddEc.setVisibility(View.GONE);
        }
    }

    /**
     * Reveals the block picked by ecCounter and focuses its name field; the phone field gets the
     * default country's dial code only when the stored profile number is null or empty, so a saved
     * number is never overwritten.
     */
    private void showEcFields(){
        ec1 = findViewById(R.id.ec1);
        ec2 = findViewById(R.id.ec2);
        ec3 = findViewById(R.id.ec3);


        switch (ecCounter) {
            case 0:
                ec1.setVisibility(View.VISIBLE);
                btnAddEc.setText(getString(R.string.add_second_emergency));
                ecNameField_1.requestFocus();

                String tempStr = profile.getEcPhoneNumber_1();
                if(tempStr != null){
                    if(tempStr.equals("")){
                        ecPhoneField_1.setText(country.getDialCode());
                    }
                }else{
                    ecPhoneField_1.setText(country.getDialCode());
                }
                break;
            case 1:
                ec2.setVisibility(View.VISIBLE);
                btnAddEc.setText(getString(R.string.add_third_emergency));
                ecNameField_2.requestFocus();

                tempStr = profile.getEcPhoneNumber_2();

                if(tempStr != null){
                    if(tempStr.equals("")){
                        ecPhoneField_2.setText(country.getDialCode());
                    }
                }else{
                    ecPhoneField_2.setText(country.getDialCode());
                }
                break;
            case 2:
                ec3.setVisibility(View.VISIBLE);
                btnAddEc.setVisibility(View.GONE);
                ecNameField_3.requestFocus();

                tempStr = profile.getEcPhoneNumber_3();

                if(tempStr != null){
                    if(tempStr.equals("")){
                        ecPhoneField_3.setText(country.getDialCode());
                    }
                }else{
                    ecPhoneField_3.setText(country.getDialCode());
                }
                break;
            case 3:
                // Reached only when ecCounter is 3, i.e. after all three blocks are shown.
                Toast.makeText(this, "Max", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Sets ecCounter before each showEcFields call so that the block matching each named contact
     * is revealed, e.g. only contact 2 named reveals block 2 alone.
     */
    private void ecFieldsOnEdit(){

        if(!ecNameField_1.getText().toString().trim().equals("")){
            showEcFields();
        }
        if(!ecNameField_2.getText().toString().trim().equals("")){
            ecCounter = 1;
            showEcFields();
        }
        if(!ecNameField_3.getText().toString().trim().equals("")){
            ecCounter = 2;
            showEcFields();
        }
    }

    /**
     * Leaves without saving through the normal back handling.
     */
    public void doCancel(View view) {
        onBackPressed();
    }

    public void doSave(View view) {

        saveAction(false);
    }

    public void doTakePicture(View view) {
        startCamera();

    }

    public void doStartGallery(View view) {
        browseGallery();
    }

    private String createImageName() {
        // Locale.US keeps the timestamp digits ASCII whatever the device locale is.
        return "profile_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case TAKE_PICTURE:

                if (resultCode == RESULT_OK) {

                    // The camera's small bitmap from the "data" extra is encoded and then decoded
                    // again for display, so the preview matches what will be saved.
                    Bitmap image = (Bitmap) data.getExtras().get("data");

                    if (image != null) {

                        profilePicture = new ProfilePicture(createImageName(),
                                Helper.toBase64(image, 75));
                        imgProfile.setImageBitmap(Helper.toBitmap(profilePicture.getEncoded()));
                    }
                }
                break;

            case BROWSE_GALLERY:

                if (resultCode == RESULT_OK) {

                    if (data != null) {

                        // The file path is only checked for being non-empty; the image itself is
                        // read through the content URI stream.
                        String selectedImagePath = Helper.getRealPathFromURI(this, data.getData());
                        if (selectedImagePath == null || selectedImagePath.equals("")) {

                            // ERROR

                        } else {

                            try (InputStream stream = getContentResolver().openInputStream(data.getData())) {

                                Bitmap image = BitmapFactory.decodeStream(stream);

                                if (image != null) {

                                    profilePicture = new ProfilePicture(createImageName(),
                                            Helper.toBase64(image, 75));
                                    // The gallery path shows the decoded bitmap directly, while
                                    // the stored copy is the encoded version.
                                    imgProfile.setImageBitmap(image);
                                }

                            } catch (IOException ex) {

                                ex.printStackTrace();
                            }
                        }
                    }
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

    }
    // Flag Picker
    private void countryPick(int phone) {

        // The listener's country parameter shadows the field of the same name, so picking a
        // country for one contact never changes the default used by the others.
        CountryPicker picker = new CountryPicker.Builder()
                .with(this)
                .listener(country -> {
                    int flag = country.getFlag();
                    String isoCode = country.getCode();
                    String dialCode = country.getDialCode();

                    switch (phone) {
                        case PHONE_NUMBER_1:
                            ecPhoneField_1.removeTextChangedListener(numberTextWatcher);
                            numberTextWatcher = null;
                            numberTextWatcher =
                                    new PhoneNumberFormattingTextWatcher(
                                            country.getCode());
                            // The new watcher is added through post, after setText(dialCode) below
                            // has already run, so the dial code is inserted without formatting and
                            // the watcher only sees later typing.
                            ecPhoneField_1.post(() -> ecPhoneField_1.addTextChangedListener(numberTextWatcher));
                            imgCountryFlag1.setImageResource(flag);
                            txtFlagIsoCode1.setText(isoCode);
                            // Replacing the text discards any number typed for the old country and
                            // leaves the cursor after the dial code.
                            ecPhoneField_1.setText(dialCode);
                            ecPhoneField_1.requestFocus();
                            ecPhoneField_1.setSelection(dialCode.length());
                            // The flag id is only kept in memory here; it reaches preferences on
                            // the next valid save.
                            phoneFlag1 = flag;
                            break;
                        case PHONE_NUMBER_2:
                            ecPhoneField_2.removeTextChangedListener(numberTextWatcher2);
                            numberTextWatcher2 = null;
                            numberTextWatcher2 =
                                    new PhoneNumberFormattingTextWatcher(
                                            country.getCode());

                            ecPhoneField_2.post(() -> ecPhoneField_2.addTextChangedListener(numberTextWatcher2));
                            imgCountryFlag2.setImageResource(flag);
                            txtFlagIsoCode2.setText(isoCode);
                            ecPhoneField_2.setText(dialCode);
                            ecPhoneField_2.requestFocus();
                            ecPhoneField_2.setSelection(dialCode.length());
                            phoneFlag2 = flag;
                            break;
                        case PHONE_NUMBER_3:
                            ecPhoneField_3.removeTextChangedListener(numberTextWatcher3);
                            numberTextWatcher3 = null;
                            numberTextWatcher3 =
                                    new PhoneNumberFormattingTextWatcher(
                                            country.getCode());
                            ecPhoneField_3.post(() -> ecPhoneField_3.addTextChangedListener(numberTextWatcher3));
                            imgCountryFlag3.setImageResource(flag);
                            txtFlagIsoCode3.setText(isoCode);
                            ecPhoneField_3.setText(dialCode);
                            ecPhoneField_3.requestFocus();
                            ecPhoneField_3.setSelection(dialCode.length());
                            phoneFlag3 = flag;
                            break;
                    }
                })
                .build();
        picker.showDialog(getSupportFragmentManager());
    }

    @Override
    public void onClick(View view) {
        // Each flag image opens the picker for its own contact's phone field.
        switch (view.getId()) {
            case R.id.imgCountryFlag1:
                countryPick(PHONE_NUMBER_1);
                break;
            case R.id.imgCountryFlag2:
                countryPick(PHONE_NUMBER_2);
                break;
            case R.id.imgCountryFlag3:
                countryPick(PHONE_NUMBER_3);
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Next on a contact email field moves focus to that contact's phone field with the cursor
        // at the end; other actions return false so the default handling runs.
        if (i == EditorInfo.IME_ACTION_NEXT ) {

            if (textView == ecEmailField_1) {
                ecPhoneField_1.requestFocus();
                ecPhoneField_1.setSelection(ecPhoneField_1.getText().length());
                return true;
            } else if (textView == ecEmailField_2) {
                ecPhoneField_2.requestFocus();
                ecPhoneField_2.setSelection(ecPhoneField_2.getText().length());
                return true;
            } else if (textView == ecEmailField_3) {
                ecPhoneField_3.requestFocus();
                ecPhoneField_3.setSelection(ecPhoneField_3.getText().length());
                return true;
            }
        }
        return false;
    }

    /**
     * Index 6 of the language list reveals the free-text field and sets selectedLanguage to "",
     * while index 0 of either list leaves the previous selection unchanged; selections set while
     * loading also arrive here once the spinner reports them.
     */
    private final AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // language
            if (adapterView.getId() == spinLanguages.getId()) {
                if (i != SpinnerHelper.OTHER_LANGUAGE_INDEX) {
                    otherLanguageField.setVisibility(View.GONE);
                    if (i > 0) selectedLanguage = (String) adapterView.getSelectedItem();
                } else {
                    otherLanguageField.setVisibility(View.VISIBLE);
                    selectedLanguage = "";
                }
            }

            // blood types
            if (adapterView.getId() == spinBloodTypes.getId() && i > 0) {
                selectedBloodType = (String) adapterView.getSelectedItem();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };
}
