/*
 * Runs the main emergency-call screen. On creation it sends a user without a complete profile to
 * the license, tutorial, setup or profile screens; otherwise it builds the help-button, video and
 * PIN views. While idle it listens to fused location updates, sends each fix with the saved phone
 * number to a location service, and stores the returned Jurisdiction, which supplies the server
 * address, application folder and telephone number that a video call needs. The help button either
 * starts a video call at once or starts a countdown that only the profile PIN can stop. The shared
 * callStarted flag decides whether new fixes feed the jurisdiction lookup or go into the running
 * call, and resetInterface clears that flag and returns to the button view; when a call cannot go
 * ahead, a dialog offers a plain telephone call to the local emergency number.
 */
package com.fentevik.caller.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galdavex.ClientType;
import com.galdavex.Jurisdiction;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.fentevik.caller.EmergencyNumber;
import com.fentevik.caller.EmergencyNumberMultiple;
import com.fentevik.caller.EmergencyNumberSingle;
import com.fentevik.caller.R;
import com.fentevik.caller.common.Caller;
import com.fentevik.caller.common.DeviceManager;
import com.fentevik.caller.common.ErrorHandler;
import com.fentevik.caller.common.PreferencesHelper;
import com.fentevik.caller.common.Profile;
import com.fentevik.caller.common.View.CustomDialog;
import com.fentevik.caller.exceptions.JurisdictionLookupException;
import com.fentevik.caller.fragments.AddPinDialog;
import com.fentevik.caller.fragments.HelpButtonFragment;
import com.fentevik.caller.fragments.PinFragment;
import com.fentevik.caller.fragments.TelephoneCallDialog;
import com.fentevik.caller.fragments.TimerCountDownDialog;
import com.fentevik.caller.fragments.VideoFragment;
import com.fentevik.caller.services.AppRTCAudioManager;
import com.fentevik.caller.services.KeepTrack;
import com.fentevik.caller.services.LocationService;

import io.sentry.Sentry;
import io.sentry.event.Breadcrumb;
import io.sentry.event.BreadcrumbBuilder;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Acts as the callback target for the help button, telephone dialog, countdown dialog, navigation
 * drawer, video fragment and EasyPermissions, so many public methods here are entry points that
 * those components call.
 */
public class ButtonActivity extends AppCompatActivity implements HelpButtonFragment.CallStarter,
                                                                 TelephoneCallDialog.TelephoneCaller,
                                                                 TimerCountDownDialog.TimerCountDownListener,
                                                                 NavigationView.OnNavigationItemSelectedListener,
                                                                 VideoFragment.VideoFragmentListener,
                                                                 EasyPermissions.PermissionCallbacks
{
    /**
     * Evaluated in int arithmetic as one billion, which still fits in an int before it widens to
     * long; locationAgeInSeconds divides by it to turn elapsed-realtime nanoseconds into whole
     * seconds.
     */
    final long NANOSECONDS_TO_SECONDS = 1000 * 1000 * 1000;
    /**
     * Interval used while a jurisdiction or its server address is still missing, or while a call
     * is running; buildLocationRequest also uses it as the fastest interval of every request.
     */
    private static final long LOCATION_UPDATE_INTERVAL_ACTIVE_MS = 5000;
    /**
     * Slower interval, used once a jurisdiction with a server address is known and no call is
     * running.
     */
    private static final long LOCATION_UPDATE_INTERVAL_STANDBY_MS = 10000;
    /**
     * Minimum movement, in metres, before the fused provider reports a new fix.
     */
    private static final long LOCATION_UPDATE_RESOLUTION_M = 10;
    /**
     * A cached last-known fix older than this many seconds is dropped in startLocationListener
     * instead of being used for a lookup.
     */
    private static final long LOCATION_MAX_AGE_S = 120;

    /**
     * Is used for fast tag of the telephone dialog
     */
    public static final String TELEPHONE_DIALOG_STRING = "telephoneDialog";

    /**
     * Is used when current call is automatic call from timer
     */
    public static final int CALL_TIMER_MODE = 2;

    /**
     * Is used when current call is normal
     */
    public static final int CALL_NORMAL_MODE = 1;
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;
    private static final int MY_PERMISSIONS_REQUEST_FINE_LOCATION = 2;
    /**
     * Normal and test calls use separate codes so that the permission callback restarts the call
     * with the same ClientType.
     */
    private static final int MY_PERMISSIONS_MAKE_CALL = 3;
    private static final int MY_PERMISSIONS_MAKE_TEST_CALL = 4;

    /**
     * Dialog listing several emergency numbers, built when the SIM country's EmergencyNumber is
     * not a single number; it is kept here so that a connectivity or GPS-enabled event can dismiss
     * it later.
     */
    private Dialog emergencyDialog;

    protected static final String ADD_PIN_DIALOG_TAG = "addPINDialog";
    protected static final String TIMER_COUNT_DOWN_DIALOG_TAG = "timerCountDown";
    protected static final String VIDEO_FRAGMENT_TAG = "video";
    /**
     * Watches location provider changes; registered in onResume and unregistered in onPause.
     */
    private LocationSettingsObserver lso;

    /**
     * Set once a location-settings resolution prompt has been launched, so checkDeviceStatus does
     * not launch it again for this activity instance.
     */
    private boolean hasPromptedForGooglePlayServicesLocation;

    private FusedLocationProviderClient fusedLocationClient;

    /**
     * Result of the latest successful location-service lookup. It is null until a response
     * arrives, and it is cleared by resetJurisdiction and when a cached fix is too old. The HTTP
     * callback writes it and UI code reads it.
     */
    private Jurisdiction jurisdiction;

    /**
     * Read from the application in onCreate; its PIN is checked before a timer countdown or a
     * timer-mode call can be stopped, and it is passed with every call's parameters.
     */
    private Profile profile;

    /**
     * Count down dialog of the timer call mode
     */
    private TimerCountDownDialog countDownDialog;

    /**
     * Is instance of the currently running question alert dialog
     */
    private CustomDialog alertDialog;

    /**
     * Variable which adds pin dialog
     */
    private AddPinDialog addPinDialog;

    /**
     * Fragment with the help button
     */
    private HelpButtonFragment helpButtonFragment;
    /**
     * Created in onCreate; getPinFragment recreates it if it is ever null.
     */
    private PinFragment pinFragment;
    private VideoFragment videoFragment;

    /**
     * Is used as flag of the call
     */
    private final AtomicBoolean callStarted = new AtomicBoolean(false);

    /**
     * Is used as flag of the call mode
     */
    private int currentMode = -1;

    /**
     * Newest known fix: either the last entry of the latest location result or a cached fix young
     * enough to trust. It is used for jurisdiction lookups and passed into the call parameters,
     * and it may be null.
     */
    private Location currentLocation;
    /**
     * Copied from the application in onCreate; enables lifecycle and network-error toasts.
     */
    private boolean useDebugMessages;

    /**
     * Client for the location service, created in onCreate with the timeout_ms resource as its
     * timeout.
     */
    private LocationService jurisdictionService;

    /**
     * Kept so that each new debug toast cancels the previous one instead of queueing behind it.
     */
    private Toast logToast;

    /**
     * True between onStop and onResume; onTimerFinished uses it to place a plain telephone call
     * instead of a video call when the countdown ends off screen.
     */
    private boolean isActivityOnBackground = false;

    /**
     * The screen is set up only for a fully set-up profile; each early return first starts the
     * screen that completes the setup and then finishes this activity.
     */
    @SuppressLint("TrulyRandom")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ErrorHandler.register(this);

        // Listens for the app-local "ConnectivityChange" broadcast; networkChangeReceiver reads
        // its isNetworkReachable extra to close the emergency dialog, and onDestroy unregisters
        // it.
        LocalBroadcastManager.getInstance(this).registerReceiver(networkChangeReceiver, new IntentFilter("ConnectivityChange"));

        /**
         * Check if profile exists. If no profile created, require them to create one.
         */
        Caller caller = (Caller) getApplicationContext();
        // With no profile, both the license screen and the tutorial starter are launched, the
        // second on top of the first, and this activity finishes.
        if (!caller.profileExists())
        {
            startActivity(new Intent(this, LicenseActivity.class));

            startActivity(new Intent(this, TutorialStarterActivity.class));
            finish();
            return;
        }

        profile = caller.getProfile();

        // A profile that is set up but not fully set up goes to ProfileActivity; one that is not
        // set up at all goes to SetupActivity.
        if (!profile.isFullySetup()) {
            if (!profile.isSetup()) {
                startActivity(new Intent(this, SetupActivity.class));
                finish();
                return;
            } else {
                startActivity(new Intent(this, ProfileActivity.class));
                finish();
                return;
            }
        }

        useDebugMessages = caller.isInDebugMode();

        // Keeps the display on while this window is visible, so neither the button nor a running
        // call is interrupted by screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(size);

        helpButtonFragment = new HelpButtonFragment();

        videoFragment = VideoFragment.newInstance();
        pinFragment = new PinFragment();

        countDownDialog = new TimerCountDownDialog();
        // setCancelable(false) stops back presses and outside taps from dismissing the countdown;
        // stopping it goes through onTimerCancel and the PIN dialog.
        countDownDialog.setCancelable(false);

        countDownDialog.create(this);
        addPinDialog = new AddPinDialog();
        alertDialog = new CustomDialog(this);

        setContentView(R.layout.activity_video);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The button fragment is added only on a fresh start; after recreation the fragment
        // manager restores its own fragments, and adding again would stack a second copy.
        if (savedInstanceState == null)
        {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container, helpButtonFragment);
            transaction.commit();
        }

        int timeoutMs = getResources().getInteger(R.integer.timeout_ms);
        jurisdictionService = new LocationService("https://location.callservice.example/location", timeoutMs);

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        hasPromptedForGooglePlayServicesLocation = false;

        // Draws 16 random bytes once per activity instance and encodes them as Base64 without
        // padding or line breaks, so 16 bytes become 22 characters; the result is sent as the
        // nonce with each call's parameters.
        final SecureRandom randomizer = new SecureRandom();
        byte nonceBytes[] = new byte[16];
        randomizer.nextBytes(nonceBytes);
        nonce = Base64.encodeToString(nonceBytes, Base64.NO_PADDING | Base64.NO_WRAP);

        // Created here but registered only while the activity is resumed.
        lso = new LocationSettingsObserver();

    }

    /**
     * Asks whether to make a test call. Both answers clear the stored test-call flag, which
     * queryForUpdatedJurisdiction checks before offering the question; only the positive answer
     * starts a TESTCALLER call.
     */
    private void testCallDialog()
    {
        final CustomDialog testCallDialog = new CustomDialog(this);
        testCallDialog.createQuestion(getString(R.string.question),
                getString(R.string.do_you_want_to_make_testcall),
                getString(R.string.positive_expression),
                getString(R.string.negative_expression),
                (dialog, which) -> {
                    PreferencesHelper.setFlagToDoTestCall(ButtonActivity.this, false);
                    startNormalCall(ClientType.TESTCALLER);
                },
                (dialog, what) -> {
                    PreferencesHelper.setFlagToDoTestCall(ButtonActivity.this, false);
                    testCallDialog.dissmiss();
                });
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Log.i(TAG, "ButtonActivity.onStart");
        // Runs only when no call is active: it drops the fix and jurisdiction and returns to the
        // button view, so a returning user never sees a stale jurisdiction; a null message opens
        // no dialog.
        if (!callStarted.get())
        {
            Log.d(TAG, "not in call, clearing location and initializing");
            resetJurisdiction();
            resetInterface(null);

            updateLocationBar();
        }
    }

    @Override
    protected void onResume()
    {
        if (useDebugMessages)
            logAndToast(getString(R.string.on_resume));

        // Order matters. First the device check, then the location listener (which may prompt for
        // permission), then the view: the video fragment while a call is active, otherwise the
        // button plus a fresh lookup if a fix already exists.
        checkDeviceStatus();

        startLocationListener();

        if (callStarted.get())
        {
            showVideoFragment();
        } else
        {
            showStartButton();
            forceJurisdictionChange();
        }

        // Paired with unregisterReceiver in onPause.
        registerReceiver(lso, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));

        Caller caller = (Caller) getApplicationContext();
        if (caller.isTestCallNext())
        {
            logAndToast( getString(R.string.waitingForLocation) + " for test call");
        }

        isActivityOnBackground = false;

        super.onResume();
    }

    /**
     * Checks the network, then whether any location provider is on, then mock locations. The first
     * failing check resets the interface with its message, which opens the emergency dialog, and
     * returns false. Otherwise it returns true at once, while the settings check below runs
     * asynchronously and can only add a resolution prompt.
     */
    public boolean checkDeviceStatus()
    {
        if (!DeviceManager.isDeviceOnline(this))
        {
            resetInterface(getString(R.string.device_offline));
            return false;
        }

        // Fails only when GPS and network location are both off; either one is enough.
        if (!DeviceManager.isGpsActive(this) && !DeviceManager.isNetworkLocationActive(this))
        {
            resetInterface(getString(R.string.gps_disabled));
            return false;
        }

        if (DeviceManager.isMockEnabled(this))
        {
            resetInterface(getString(R.string.mock_enabled));
            return false;
        }
        else
        {
            if (!hasPromptedForGooglePlayServicesLocation)
            {
                // Ask Google Play Services to check the location settings and offer a resolution if needed.
                LocationRequest requestForHighAccuracy = buildLocationRequest(false);

                LocationSettingsRequest.Builder requestBuilder = new LocationSettingsRequest.Builder().addLocationRequest(requestForHighAccuracy);
                Task<LocationSettingsResponse> task =
                        LocationServices.getSettingsClient(this).checkLocationSettings(requestBuilder.build());
                task.addOnSuccessListener(this, locationSettingsResponse -> {
                    // Nothing to do.
                });
                task.addOnFailureListener(this, e -> {
                    // Only resolvable failures are handled: the system dialog reports back under
                    // the fine-location request code, and the flag prevents a repeat prompt. Any
                    // other failure is ignored.
                    if (e instanceof ResolvableApiException) {
                        try {
                            ((ResolvableApiException)e).startResolutionForResult(this, MY_PERMISSIONS_REQUEST_FINE_LOCATION);
                            hasPromptedForGooglePlayServicesLocation = true;
                        } catch (IntentSender.SendIntentException sendEx) {
                            // no more we can do here.
                        }
                    }
                });
            }
        }

        return true;
    }

    @Override
    public void onStop()
    {
        if (useDebugMessages)
            logAndToast(getString(R.string.on_stop));

        // Location updates keep running during a call so the call keeps getting position fixes;
        // when idle they stop until onResume starts them again.
        if (!callStarted.get())
        {
            disableLocation();
        }

        isActivityOnBackground = true;
        super.onStop();
    }

    /**
     * Overrides the behavior of hardware back button.
     */
    @Override
    public void onBackPressed()
    {
        Log.i(TAG, "onBackPressed " + callStarted.get());
        // Back first closes a visible PIN fragment. During a call it goes to endCall, which asks
        // for confirmation or the PIN instead of hanging up. Only when idle does the default back
        // handling run.
        if (pinFragment != null && pinFragment.isVisible())
        {
            hidePinFragment();
            return;
        }

        if (callStarted.get())
        {
            endCall();
        } else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy()
    {
        if (useDebugMessages)
            logAndToast(getString(R.string.on_destroy));

        // Undoes the broadcast registration from onCreate and stops location updates even if a
        // call was still running.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(networkChangeReceiver);
        disableLocation();

        super.onDestroy();
    }

    /**
     * Closes the multi-number emergency dialog once connectivity returns; if the extra is false or
     * no such dialog exists, it does nothing.
     */
    final BroadcastReceiver networkChangeReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            Bundle bundle = intent.getExtras();
            boolean isDeviceOnline = bundle.getBoolean("isNetworkReachable");
            if (isDeviceOnline && emergencyDialog != null)
                emergencyDialog.dismiss();
        }

    };

    @Override
    protected void onPause()
    {
        if (useDebugMessages)
            logAndToast(getString(R.string.on_pause));

        // Balances the registerReceiver call in onResume.
        unregisterReceiver(lso);

        super.onPause();
    }

    /**
     * Switches interface to start interface - to the fragment with button
     */
    public void showStartButton()
    {
        // Replaces the container only when the fragment is not already attached, so repeated calls
        // from onResume and resetInterface do not recreate the view.
        if (helpButtonFragment != null && !helpButtonFragment.isAdded())
        {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, helpButtonFragment);
            transaction.commit();
        }
    }

    /**
     * EasyPermissions invokes this after the camera and audio request for a normal call is
     * granted.
     */
    @AfterPermissionGranted(MY_PERMISSIONS_MAKE_CALL)
    public void startNormalCallAfterPermissionPrompt() {
        startNormalCall(ClientType.CALLER);
    }

    @AfterPermissionGranted(MY_PERMISSIONS_MAKE_TEST_CALL)
    public void startTestCallAfterPermissionPrompt() {
        startNormalCall(ClientType.TESTCALLER);
    }

    /**
     * Should be called when button clicked
     */
    public void startNormalCall(ClientType clientType) {
        // Without camera and microphone permission it only requests them and returns; the matching
        // @AfterPermissionGranted method calls back here with the same client type.
        boolean hasPermissions = EasyPermissions.hasPermissions(this, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        if (!hasPermissions) {
            EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.explain_permission_camera_and_audio),
                    (clientType == ClientType.TESTCALLER) ? MY_PERMISSIONS_MAKE_TEST_CALL : MY_PERMISSIONS_MAKE_CALL,
                    Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
            return;
        }

        // Already have permission, do the thing
        callStarted.set(true);

        // callStarted is already set at this point, so every failure path below relies on
        // resetInterface to clear it. Test calls are put in normal mode, so ending one asks for
        // confirmation instead of the PIN.
        if (clientType.equals(ClientType.TESTCALLER))
            setCallMode(CALL_NORMAL_MODE);

        // Empty strings mean "not available"; they stay empty when no jurisdiction exists.
        String serverAddress = "", applicationFolder = "";

        // A failed device check has already reset the interface and cleared callStarted.
        if (!checkDeviceStatus())
            return;

        if (jurisdiction != null) {
            serverAddress = jurisdiction.getServerAddress();
            applicationFolder = jurisdiction.getApplicationFolder();
        }

        // Before any lookup has succeeded, both values stay empty and the noLocation message is
        // shown; a jurisdiction that lacks an address or a folder shows noService instead.
        if (serverAddress.equals("") || applicationFolder.equals("")) {
            if (jurisdiction == null)
                resetInterface(getString(R.string.noLocation));
            else
                resetInterface(getString(R.string.noService));

            return;
        }

        // Any client type other than CALLER, such as TESTCALLER, is sent to the testcaller folder
        // on the same server.
        if (!clientType.equals(ClientType.CALLER))
            applicationFolder = "testcaller";

        // The camera preference becomes a boolean by comparing it with the back-camera constant;
        // the location passed here may still be null if no fix has arrived.
        videoFragment.setCallParameters(
            serverAddress, applicationFolder, nonce, clientType, profile, getLocation(),
            jurisdiction.getTelephoneNumber(), PreferencesHelper.getCameraMode(this).equals(VideoFragment.BACK_CAMERA),
            PreferencesHelper.isSpeakerMode(this));
        showVideoFragment();
    }

    /**
     * Should be called when timer mode started
     */
    private void startTimerCall()
    {
        // The countdown reports back through onTimerFinished when it ends or onTimerCancel when
        // the user presses stop.
        countDownDialog.show(getFragmentManager(), TIMER_COUNT_DOWN_DIALOG_TAG);
    }

    /**
     * This is ui sequence which should be called when timer should be stopped.
     */
    private void showPinDialog()
    {
        // A matching PIN stops the timer mode and closes the dialog. A wrong one clears and
        // refocuses the field and shows a toast, leaving both the dialog and the countdown
        // running.
        addPinDialog.create(pinCode -> {
            if (pinCode.equals(profile.getPinCode())) {
                countDownDialog.stopTimerMode();
                addPinDialog.dismiss();
            } else {
                addPinDialog.getEdtPinCode().setText("");
                addPinDialog.getEdtPinCode().setFocusable(true);

                Toast.makeText(ButtonActivity.this, R.string.incorrect_pin, Toast.LENGTH_LONG).show();
            }
        });

        addPinDialog.show(getFragmentManager(), ADD_PIN_DIALOG_TAG);
    }

    /**
     * Is called when the timer count down has finished
     */
    @Override
    public void onTimerFinished(boolean isTimerModeActive)
    {
        // When the countdown ends while the activity is in the background, no video call can be
        // shown, so it dials the number stored by the last jurisdiction lookup, if one exists. In
        // the foreground an active timer starts a CALLER video call and closes any open PIN
        // dialog; otherwise the interface is reset without a dialog.
        if(isActivityOnBackground){
            String phoneNumber = EmergencyNumber.Companion.getPhoneNumberFromLocationServer();
            if(phoneNumber != null)
                makeTelephoneCall(phoneNumber);
            callStarted.set(false);
        }else {
            if (isTimerModeActive) {
                startNormalCall(ClientType.CALLER);
                if (addPinDialog.isAdded())
                    addPinDialog.dismiss();
            } else
                resetInterface(null);
        }
    }

    /**
     * Is called when the user pressed the stop button automatic call.
     */
    @Override
    public void onTimerCancel()
    {
        showPinDialog();
    }

    @Override
    public void setCallMode(int callMode)
    {
        // Starts at -1, which matches no case in onHelpButtonPressed or endCall, so neither does
        // anything until a mode has been set.
        currentMode = callMode;
    }

    @Override
    public Jurisdiction getJurisdiction()
    {
        return jurisdiction;
    }

    @Override
    public void onHelpButtonPressed()
    {
		// Ignored while a call is active, so repeated presses cannot start a second call.
		if (callStarted.get())
		{
			return;
		}
		
		switch (currentMode)
		{
			case CALL_NORMAL_MODE:
				startNormalCall(ClientType.CALLER);
				break;
			case CALL_TIMER_MODE:
				// The timer is started only for a known jurisdiction that is not "No service".
				if (jurisdiction != null && !jurisdiction.getName().startsWith("No service"))
					startTimerCall();
				break;
		}
    }


    /**
     * Shows telephone call dialog with the message to show
     *
     * @param message - message of the dialog
     */
    public void telephoneCallDialog(String message) {
        // Any telephone dialog that is already open is closed first, so at most one instance with
        // that tag is on screen.
        closeTelephoneDialog();

        // Client should always show Emergency Dialog.
        showEmergencyDialog(message);
    }

    private void showEmergencyDialog(String message) {
        // Takes the country from the SIM's ISO code in upper case, for example "no" becomes "NO",
        // and falls back to "US" when the telephony service is unavailable.
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        String countryCodeValue = tm != null ? tm.getSimCountryIso().toUpperCase() : "US";
        EmergencyNumber number = EmergencyNumber.Companion.forCountry(countryCodeValue);
        // A country with a single number gets a TelephoneCallDialog labelled with the
        // jurisdiction's short name when one is known; any other country gets a dialog with
        // separate ambulance, fire and police entries.
        if (number.isSingleNumber()) {
            String shortName;

            if (jurisdiction != null)
                shortName = jurisdiction.getShortName();
            else
                shortName = null;

            String phoneNumber = ((EmergencyNumberSingle) number).getNumber();
            final TelephoneCallDialog telephoneCallDialog = TelephoneCallDialog.newInstance(this, phoneNumber, message, shortName);
            telephoneCallDialog.show(getFragmentManager().beginTransaction(), TELEPHONE_DIALOG_STRING);

        } else {
            EmergencyNumberMultiple multipleNumbers = (EmergencyNumberMultiple) number;

            // The previous multi-number dialog is dismissed before the field is overwritten, so it
            // cannot stay on screen without a reference.
            dismissEmergencyDialog();
            emergencyDialog = new Dialog(this);
            emergencyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            emergencyDialog.setContentView(R.layout.dialog_emergency);

            TextView emergencyDialogMessgeTxt = (TextView) emergencyDialog
                    .findViewById(R.id.txtErrorMessageEmergencyDialog);
            emergencyDialogMessgeTxt.setText(message);

            TextView ambulanceTxt = emergencyDialog.findViewById(R.id.tvAmbulance);
            ambulanceTxt.setText(multipleNumbers.getAmbulance());
            // Each entry closes the dialog and then dials its own number through
            // makeTelephoneCall, which may first ask for the call permission.
            ambulanceTxt.setOnClickListener((View v) -> {
                emergencyDialog.dismiss();
                makeTelephoneCall(multipleNumbers.getAmbulance());
            });

            TextView fireTxt = emergencyDialog.findViewById(R.id.tvFire);
            fireTxt.setText(multipleNumbers.getFire());
            fireTxt.setOnClickListener((View v) -> {
                emergencyDialog.dismiss();
                makeTelephoneCall(multipleNumbers.getFire());
            });

            TextView policeTxt = emergencyDialog.findViewById(R.id.tvPolice);
            policeTxt.setText(multipleNumbers.getPolice());
            policeTxt.setOnClickListener((View v) -> {
                emergencyDialog.dismiss();
                makeTelephoneCall(multipleNumbers.getPolice());
            });

            TextView cancelBtn = emergencyDialog.findViewById(R.id.tvCancel);
            cancelBtn.setOnClickListener((View v) -> emergencyDialog.dismiss());

            // Tapping the services area only closes the dialog, as Cancel does.
            RelativeLayout fentevikServiesLyt = emergencyDialog.findViewById(R.id.rlFenteVikServices);
            fentevikServiesLyt.setOnClickListener((View v) -> emergencyDialog.dismiss());

            emergencyDialog.show();
        }
    }

    /**
     * Should be called with all the calling - before any status change of the call or must show
     * all to maintenance the calling
     */
    public void closeTelephoneDialog()
    {
        /**
         * Finds a telephone dialog with the TELEPHONE_DIALOG_STRING tag
         */
        Fragment fragment = getFragmentManager().findFragmentByTag(TELEPHONE_DIALOG_STRING);

        // dismissAllowingStateLoss avoids the state-loss exception when this runs after the
        // activity state has been saved; any other exception is swallowed so that closing never
        // interrupts the caller.
        if (fragment != null)
        {
            DialogFragment df = ((DialogFragment) fragment);
            /**
             * Should use allowing state loss, because can be called when app is in the background
             */
            try
            {
                df.dismissAllowingStateLoss();
            } catch (Exception ignored)
            {
            }
        }
    }

    /**
     * Number held while the CALL_PHONE prompt is open, so makeTelephoneCallToSavedNumber can dial
     * it once permission is granted; it is cleared when a call starts.
     */
    private String waitingForPermissionToCall;
    @Override
    @SuppressLint("MissingPermission")
    public void makeTelephoneCall(String telephoneNumber)
    {
        // With permission, ACTION_CALL dials the number at once and this activity finishes;
        // without it, the number is saved and the permission is requested instead.
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + telephoneNumber));

        if (EasyPermissions.hasPermissions(this, Manifest.permission.CALL_PHONE)) {
            waitingForPermissionToCall = null;
            startActivity(intent);
            finish();
        } else {
            waitingForPermissionToCall = telephoneNumber;
            EasyPermissions.requestPermissions(
                    this, getString(R.string.phone_call_rationale),
                    MY_PERMISSIONS_REQUEST_CALL_PHONE, Manifest.permission.CALL_PHONE);
        }
    }

    /**
     * Invoked by EasyPermissions once CALL_PHONE is granted; going back through makeTelephoneCall
     * repeats the permission check before dialing.
     */
    @AfterPermissionGranted(MY_PERMISSIONS_REQUEST_CALL_PHONE)
    private void makeTelephoneCallToSavedNumber() {
        makeTelephoneCall(waitingForPermissionToCall);
    }

    @Override
    public void setSpeakerModePreference(boolean isSpeakerMode)
    {
        PreferencesHelper.setSpeakerMode(this, isSpeakerMode);
    }

    @Override
    public void setCameraModePreference(String cameraMode)
    {
        PreferencesHelper.setCameraMode(this, cameraMode);
    }

    /**
     * This is a place for special processing of the ICE log events.
     * Every event is recorded as a Sentry breadcrumb with a level matching its severity.
     */
    @Override
    public void onICELogEvent(int severity, final String logtag, final String message, final Map<String,String> userData)
    {
        // Maps Android Log priorities to breadcrumb levels, for example Log.WARN to WARNING and
        // Log.ASSERT to CRITICAL; VERBOSE and any unknown value fall back to DEBUG.
        Breadcrumb.Level bcLevel = null;
        switch (severity)
        {
            case Log.DEBUG:
                bcLevel = Breadcrumb.Level.DEBUG;
                break;
            case Log.INFO:
                bcLevel = Breadcrumb.Level.INFO;
                break;
            case Log.WARN:
                bcLevel = Breadcrumb.Level.WARNING;
                break;
            case Log.ERROR:
                bcLevel = Breadcrumb.Level.ERROR;
                break;
            case Log.ASSERT:
                bcLevel = Breadcrumb.Level.CRITICAL;
                break;
            case Log.VERBOSE:
            default:
                bcLevel = Breadcrumb.Level.DEBUG;
                break;
        }

        Sentry.getContext().recordBreadcrumb(
                new BreadcrumbBuilder()
                        .setCategory(logtag)
                        .setMessage(message)
                        .setLevel(bcLevel)
                        .setData(userData)
                        .build()
        );
    }

    /**
     * Handles selection of the toolbar options menu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    private static final String TAG = "FenteVik.Button";
    private Toolbar toolbar;
    /**
     * Posts to the UI thread, so it can be called from network callbacks; cancelling the previous
     * toast means only the newest message is shown.
     */
    public void logAndToast(final String message) {
        runOnUiThread(() -> {
            Log.d(TAG, message);
            if (logToast != null)
                logToast.cancel();
            logToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
            logToast.show();
        });
    }

    @Override
    public void onCallAnswered() {
    }

    @Override
    public void onCallConnected() {
    }

    @Override
    public void onMediaChange(String mediaType, AppRTCAudioManager.AudioDevice audioDevice) {

    }

    @Override
    public void onMessageReceived(String message) {

    }

    /**
     * Set once in onCreate and reused for every call this activity instance starts.
     */
    private String nonce;

    /**
     * Does nothing if the location client was never created, as happens when onCreate returns
     * early to a setup screen.
     */
    private void disableLocation() {
        if (fusedLocationClient != null)
            fusedLocationClient.removeLocationUpdates(locationCallback);
    }

    public void resetJurisdiction() {
        // Clearing both values makes the location bar show the waiting-for-location state until a
        // new lookup answers.
        currentLocation = null;
        jurisdiction = null;
        updateLocationBar();
    }

    public Location getLocation() {
        return currentLocation;
    }

    /**
     * While a call is active, every fix in the batch is forwarded to the video fragment. The
     * newest fix is always stored as currentLocation; while idle it starts a new jurisdiction
     * lookup instead.
     */
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (locationResult == null) {
                return;
            }
            for (Location location : locationResult.getLocations()) {
                Log.d(TAG, "onLocationChanged: " + location.getProvider() + " (" + location.getLatitude() + "," + location.getLongitude() + ")");
                if (callStarted.get())
                    videoFragment.sendLocation(location, false);
            }

            currentLocation = locationResult.getLastLocation();

            if (callStarted.get())
                videoFragment.sendLocation(currentLocation, false);
            else
                queryForUpdatedJurisdiction();
        }
    };

    /**
     * Looks up a jurisdiction only when a fix exists; without one, the next location result starts
     * the lookup.
     */
    private void forceJurisdictionChange() {
        Log.v(TAG, "forceJurisdictionChange");
        if (currentLocation != null) {
            queryForUpdatedJurisdiction();
        }
    }

    /**
     * Sends the fix with the saved phone number. Its callbacks may run off the UI thread, so view
     * updates go through updateLocationBar and runOnUiThread. A network failure only produces a
     * debug toast and leaves the current jurisdiction in place.
     */
    private void queryForUpdatedJurisdiction() {
        jurisdictionService.request(
                currentLocation,
                PreferencesHelper.getPhoneNumber(ButtonActivity.this),
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (useDebugMessages)
                            logAndToast(e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // A successful body replaces the jurisdiction and publishes its telephone
                        // number, which onTimerFinished reads back; if the JSON cannot be parsed,
                        // the old jurisdiction stays and the error is reported.
                        if (response.isSuccessful()) {
                            try {
                                if (response.body() != null) {
                                    Jurisdiction result = new Jurisdiction(new JSONObject(response.body().string()));
                                    jurisdiction = result;

                                    EmergencyNumber.Companion.setPhoneNumberFromLocationServer(result.getTelephoneNumber());

                                    Log.i(TAG, "onJurisdiction " + result.getName() + " " + result.getServerAddress());

                                    updateLocationBar();

                                    // The test-call question appears only for a served
                                    // jurisdiction, with the stored flag set and the application's
                                    // test-call marker still true; the marker is cleared first, so
                                    // later lookups do not ask again.
                                    if (!result.getName().startsWith("No service") && PreferencesHelper.isFlagToDoTestCall(ButtonActivity.this)) {
                                        Caller caller = (Caller) getApplicationContext();
                                        Log.i(TAG, "onJurisdiction test call " + caller.isTestCallNext());
                                        if (caller.isTestCallNext()) {
                                            caller.setTestCallNext(false);
                                            runOnUiThread(() -> testCallDialog());
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                if (useDebugMessages)
                                    logAndToast(e.getMessage());
                                ErrorHandler.notify(e);
                            }
                        } else {
                            // For example, a 503 reply with reason "Service Unavailable" becomes
                            // "Server returned 503 Service Unavailable", which is reported as a
                            // JurisdictionLookupException before the response is closed.
                            String errorMessage = "Server returned " + response.code() + " " + response.message();
                            if (useDebugMessages)
                                logAndToast(errorMessage);
                            ErrorHandler.notify(new JurisdictionLookupException(errorMessage));
                            response.close();
                        }
                    }
                }
        );
    }

    private void showVideoFragment() {
        Log.d(TAG, "showVideoFragment");

        // The toolbar stays hidden for the whole call; resetInterface shows it again.
        toolbar.setVisibility(View.GONE);

        // The container is replaced only when the video fragment is not attached; a leftover
        // fragment under the same tag is only logged before the replace.
        if (!videoFragment.isAdded()) {
            Fragment existingFragment = getFragmentManager().findFragmentByTag(VIDEO_FRAGMENT_TAG);
            if (existingFragment != null) {
                Log.e(TAG, "showVideoFragment non null prior " + existingFragment.isAdded());
            }
            getFragmentManager().beginTransaction().replace(R.id.fragment_container, videoFragment, VIDEO_FRAGMENT_TAG).commit();
        }
    }

    private void hidePinFragment() {
        // Resets the PIN frame and then puts the help button fragment back under the "button" tag
        // if it is not attached.
        pinFragment.resetFrame();
        if (!helpButtonFragment.isAdded())
            getFragmentManager().beginTransaction().replace(R.id.fragment_container, helpButtonFragment, "button").commit();
    }

    /**
     * Runs on the UI thread because lookup callbacks call it. A served jurisdiction shows the
     * available icon and its name; a "No service" one shows a grey unavailable icon with its name;
     * no jurisdiction shows an unavailable icon without a filter and the waitingForLocation text.
     * Nothing changes while the fragment's image view does not exist.
     */
    public void updateLocationBar() {
        final ButtonActivity activity = this;
        runOnUiThread(() -> {
            if (activity.jurisdiction != null && activity.helpButtonFragment != null && activity.helpButtonFragment.getImgLocation() != null) {
                if (activity.jurisdiction.getName().startsWith("No service")) {
                    activity.helpButtonFragment.getImgLocation().setImageDrawable(getResources().getDrawable(R.drawable.ic_location_not_available));
                    activity.helpButtonFragment.getImgLocation().setColorFilter(Color.GRAY);
                } else {
                    activity.helpButtonFragment.getImgLocation().setImageDrawable(getResources().getDrawable(R.drawable.location_available));
                    activity.helpButtonFragment.getImgLocation().clearColorFilter();
                }
                activity.helpButtonFragment.setGeofenceName(activity.jurisdiction.getName());
            } else if (activity.jurisdiction == null && activity.helpButtonFragment != null && activity.helpButtonFragment.getImgLocation() != null) {

                activity.helpButtonFragment.getImgLocation().setImageDrawable(getResources().getDrawable(R.drawable.ic_location_not_available));
                activity.helpButtonFragment.getImgLocation().clearColorFilter();
                activity.helpButtonFragment.setGeofenceName(getString(R.string.waitingForLocation));
            }
        });
    }

    /**
     * Returns current saved profile
     *
     * @return - profile
     */
    public Profile getProfile()
    {
        return profile;
    }


    @Override public CharSequence onCreateDescription() {
        return super.onCreateDescription();
    }


    /**
     * Ends the current call. In normal call mode the user is asked for confirmation, in timer
     * call mode the pin code is required.
     */
    @Override
    public void endCall()
    {
        Log.i(TAG, "endCall " + currentMode);
        // In normal mode, a question dialog on the UI thread must be confirmed before
        // videoFragment.endCall runs. In timer mode the call ends only with the matching PIN,
        // using the same check as showPinDialog; a wrong PIN clears the field and shows a toast.
        switch (currentMode)
        {
            case CALL_NORMAL_MODE:
                runOnUiThread(() -> alertDialog.createQuestion(getString(R.string.question),
                        getString(R.string.end_call),
                        getString(R.string.positive_expression),
                        getString(R.string.negative_expression),
                        (dialog, which) -> videoFragment.endCall(),
                        (dialog, what) -> alertDialog.dissmiss()));
                break;
            case CALL_TIMER_MODE:
                addPinDialog.create(pinCode -> {
                    if (pinCode.equals(profile.getPinCode())) {
                        videoFragment.endCall();
                        addPinDialog.dismiss();
                    } else {
                        addPinDialog.getEdtPinCode().setText("");
                        addPinDialog.getEdtPinCode().setFocusable(true);

                        Toast.makeText(ButtonActivity.this, R.string.incorrect_pin, Toast.LENGTH_LONG).show();
                    }
                });
                addPinDialog.show(getFragmentManager(), "spd");
                break;
        }
    }

    /**
     * Will be called when current running conversation ends.
     * This function also performs cleaning of the views
     *
     * @param needShowDialog - shows dialog if needed to call
     */
    @Override
    public void onCallEnded(boolean needShowDialog, String message)
    {
        Log.i(TAG, "onCallEnded " + needShowDialog + " " + message);
        // A true flag with a message opens the emergency dialog; with false, the message is only
        // toasted.
        resetInterface(needShowDialog, message);
    }

    /**
     * Resets call visual interface and shows the dialog
     */
    public void resetInterface(String message) {
        // This form always requests the dialog, so a non-null message opens the emergency dialog
        // and null only resets the views.
        resetInterface(true, message);
    }

    /**
     * callStarted is cleared at once on the calling thread, so checks made right after this see no
     * active call even before the queued UI work has run.
     */
    public void resetInterface(boolean needShowDialog, String message) {
        Log.d(TAG, "resetInterface " + needShowDialog + " " + message);
        callStarted.set(false);

        ButtonActivity activity = this;
        // On the UI thread it shows the button fragment, closes all dialogs, hides the keyboard,
        // shows either the emergency dialog or a toast for the message, and makes the toolbar
        // visible again.
        runOnUiThread(() -> {
            activity.showStartButton();
            activity.closeDialogs();
            DeviceManager.hideKeyboard(ButtonActivity.this);

            if (needShowDialog) {
                if (message != null) {
                    activity.telephoneCallDialog(message);
                }
            } else {
                if (message != null)
                    activity.logAndToast(message);
            }

            if (activity.toolbar != null) {
                activity.toolbar.setVisibility(View.VISIBLE);
            }
        });
    }

    public void closeDialogs() {
        // Each dialog is closed only if it is actually showing; the telephone dialog is looked up
        // by its tag.
        if (alertDialog != null && alertDialog.isActive())
            alertDialog.dissmiss();

        if (addPinDialog != null && addPinDialog.isVisible())
            addPinDialog.dismiss();

        closeTelephoneDialog();
    }

    public PinFragment getPinFragment() {
        if (pinFragment == null)
            pinFragment = new PinFragment();

        return pinFragment;
    }

    public void doCancelPin(View view)
    {
        hidePinFragment();
    }

    public void doSavePin(View view)
    {
        pinFragment.changePin();
    }

    public long locationAgeInSeconds(Location location) {
        // For example, a fix taken 150 s ago in elapsed-realtime time gives (now − then) =
        // 150,000,000,000 ns, divided by one billion = 150 s; integer division truncates fractions
        // of a second.
        return (SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos()) / NANOSECONDS_TO_SECONDS;
    }

    /**
     * EasyPermissions runs this again once location permission is granted; without permission it
     * only asks and returns.
     */
    @AfterPermissionGranted(MY_PERMISSIONS_REQUEST_FINE_LOCATION)
    @SuppressLint("MissingPermission")
    private void startLocationListener() {
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            EasyPermissions.requestPermissions(
                this, getString(R.string.explain_permission_location), MY_PERMISSIONS_REQUEST_FINE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            return;
        }

        // We should try to get a cached location so we have something to go on while it "warms up".
        Task<Location> lastLocationTask = fusedLocationClient.getLastLocation();
        // getLastLocation is asynchronous, so only a task that has already completed yields a
        // cached fix here; otherwise the live updates started below supply the first fix.
        Location lastLocation = lastLocationTask.isSuccessful() ? lastLocationTask.getResult() : null;
        if (lastLocation != null) {
            // A cached fix 150 s old exceeds the 120 s limit, so the jurisdiction is cleared and
            // no lookup starts; a 60 s old fix becomes currentLocation and starts a lookup.
            if (locationAgeInSeconds(lastLocation) > LOCATION_MAX_AGE_S) {
                jurisdiction = null;
            } else {
                currentLocation = lastLocation;
                forceJurisdictionChange();
            }
        }

        // The interval depends on state: 5 s while no jurisdiction with a server address is known
        // or a call is active, otherwise 10 s.
        restartLocationListener(buildLocationRequest());
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The drawer closes before any action runs; every item, including unknown ids, reports the
        // selection as handled.
        drawer.closeDrawer(GravityCompat.START);

        int id = item.getItemId();

        switch (id) {
            case R.id.action_keep_track:
                // Starts tracking through a new KeepTrack instance each time the item is chosen.
                new KeepTrack(this).startTracking();
                return true;

            case R.id.action_helper:
                showHelper();
                return true;

            case R.id.action_profile:
                showProfile();
                return true;

            case R.id.action_license_agreement:
                showLicense();
                return true;

            case R.id.action_about:
                showAbout();
                break;

            case R.id.action_testcall:
                makeTestCall();
                return true;

            case R.id.action_activation:
                showSetup();
                return true;

            case R.id.action_change_pin:
                showPinActivity();
                return true;
        }
        return true;
    }

    private void showAbout() {
        // The label combines fixed text with the installed app version, for example "Version: "
        // followed by the version name.
        final String versionName = "Version: " + DeviceManager.getAppVersion(this);
        final CustomDialog aboutDialog = new CustomDialog(this);
        aboutDialog.createNeutral(
                getString(R.string.about),
                versionName,
                getString(R.string.button_ok),
                (dialog, which) -> aboutDialog.dissmiss(),
                true);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        Log.d(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.size());
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        Log.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());
        // After a permanent denial the system no longer shows the prompt, so a dialog leading to
        // the app's settings screen is shown instead.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    private void dismissEmergencyDialog() {
        if (emergencyDialog != null)
            emergencyDialog.dismiss();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwarding the result lets EasyPermissions call onPermissionsGranted or
        // onPermissionsDenied and the @AfterPermissionGranted method that matches the request
        // code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private void showProfile() {
        Intent showProfileIntent = new Intent(this, ProfileActivity.class);
        // The "fromButtonView" extra, set by this and the next two launchers, tells the started
        // screen that it was opened from this menu.
        showProfileIntent.putExtra("fromButtonView", true);
        startActivity(showProfileIntent);
        getIntent().setAction(null);
    }

    private void showLicense() {
        Intent showLicenseIntent = new Intent(this, LicenseActivity.class);
        showLicenseIntent.putExtra("fromButtonView", true);
        startActivity(showLicenseIntent);
        getIntent().setAction(null);
    }

    private void showSetup() {
        Intent showSetupIntent = new Intent(this, SetupActivity.class);
        showSetupIntent.putExtra("fromButtonView", true);
        startActivity(showSetupIntent);
        getIntent().setAction(null);
    }

    private void showHelper() {
        // The helper entry opens TutorialActivity with the same extra as the other drawer screens.
        Intent showHelperIntent = new Intent(this, TutorialActivity.class);
        showHelperIntent.putExtra("fromButtonView", true);
        startActivity(showHelperIntent);
        getIntent().setAction(null);
    }

    private void makeTestCall() {
        // Same path as the button: permission check, device check and jurisdiction check, but with
        // TESTCALLER, which uses the testcaller folder and normal mode.
        startNormalCall(ClientType.TESTCALLER);
    }

    private void showPinActivity() {
        Intent showPinActivityIntent = new Intent(this, PinActivity.class);
        startActivity(showPinActivityIntent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open drawer; otherwise it goes on to onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    private LocationRequest buildLocationRequest() {
        // For example, while idle with a known jurisdiction that has a server address, this gives
        // false and the 10 s standby interval; before the first lookup or during a call it gives
        // the 5 s interval.
        return buildLocationRequest(jurisdiction == null || jurisdiction.getServerAddress() == null || callStarted.get());
    }

    private LocationRequest buildLocationRequest(boolean active) {
        LocationRequest request = new LocationRequest();
        if (active) {
            request.setInterval(LOCATION_UPDATE_INTERVAL_ACTIVE_MS);
        } else {
            request.setInterval(LOCATION_UPDATE_INTERVAL_STANDBY_MS);
        }
        // The fastest interval is 5 s in both modes, so updates that other clients request can
        // still arrive that often.
        request.setFastestInterval(LOCATION_UPDATE_INTERVAL_ACTIVE_MS);
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        request.setSmallestDisplacement(LOCATION_UPDATE_RESOLUTION_M);

        return request;
    }

    @SuppressLint("MissingPermission")
    private void restartLocationListener(LocationRequest req) {
        // Does nothing before onCreate has created the client.
        if (fusedLocationClient == null) {
            return;
        }

        if (!EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            EasyPermissions.requestPermissions(
                    this, getString(R.string.explain_permission_location), MY_PERMISSIONS_REQUEST_FINE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            return;
        }
        // Removing first ensures that the single shared callback is never subscribed twice and
        // that the new request replaces the old one; a null looper delivers callbacks on the
        // calling thread's looper.
        fusedLocationClient.removeLocationUpdates(locationCallback);
        fusedLocationClient.requestLocationUpdates(req, locationCallback, null);
    }

    /**
     * Reacts to provider changes while the activity is resumed.
     */
    private final class LocationSettingsObserver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();

            if (action.equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                final LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // Only GPS is checked here: enabling it closes the multi-number dialog, and
                // disabling it opens the emergency dialog even if network location is still on,
                // whereas checkDeviceStatus accepts either provider.
                final boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (gps) {
                    dismissEmergencyDialog();
                } else {
                    telephoneCallDialog(getString(R.string.gps_disabled));
                }
            }
        }
    }
}
