package com.fentevik.caller.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdavex.Jurisdiction;
import com.fentevik.caller.R;
import com.fentevik.caller.activities.ButtonActivity;
import com.fentevik.caller.common.PreferencesHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 *
 * This class controls the fragment containing the implementation of the 911 button.
 *
 * Both a short and a long press come from the same button; the press duration decides the call mode.
 *
 * onTouch is implemented to give users feedback that the call button is being held, and a toast tells
 * the user they are now in timer mode.
 *
 * As this is the default fragment when the UX first starts, we implement an interface pattern to allow ButtonActivity to call the various APIs to handle an emergency
 *
 */
public class HelpButtonFragment extends Fragment implements View.OnClickListener {

	private ImageView imgLocation;
	private TextView txtCallInfo, txtGeofenceName;
		
	CallStarter callStarter;
	
	private View switchCameraButton, switchAudioButton;
	private TextView cameraButtonLabel, audioButtonLabel;
	private ImageView imageAudioButton;
		
	//Note, the Timer class can only be used once, so a new one will be generated and expire each time the call button is pressed. Another will not be allocated until after a new call press
	Timer hapticFeedbackTimer;

	/**
	 *
	 * Used to determine if the user has held the call button beyond a reasonable duration to start a timed track
	 *
	 */
	int callTimerThreshold;

	ButtonActivity mButtonActivity;

	/**
	 * Used by the UX to determine how long the call button is being held down. Set when DOWN is received
	 */
    private long initCallBtnPress_ms = -1;


	 public HelpButtonFragment() {
	 }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.help_button_interface,	container, false);
		ImageView imgRotator = rootView.findViewById(R.id.imgRotator);
				
		//A press starts the call; how long the button was held decides the call mode
		imgRotator.setOnClickListener( v -> { startCall(); } );
		
		imgRotator.setOnTouchListener( (v, e) -> {
			if(callStarter==null)
				return false;
			
			switch(e.getAction()) {
			
				case (MotionEvent.ACTION_DOWN) :
					initCallBtnPress_ms = System.currentTimeMillis();
					startFeedbackTimer(v);
					break;
				default :
				break;
			}


			//Not consumed, so onClick still receives the event
			return false;
		} );

		imgLocation = rootView.findViewById(R.id.imgLocation);

		txtGeofenceName = rootView.findViewById(R.id.txtGeofenceName);
		txtCallInfo = rootView.findViewById(R.id.txtCallInfo);

        switchCameraButton = rootView.findViewById(R.id.helpButtonSwitchCamera);
        switchCameraButton.setOnClickListener(this);

        cameraButtonLabel = rootView.findViewById(R.id.helpButtonSwitchCameraText);

        updateCameraButton();


        switchAudioButton = rootView.findViewById(R.id.helpButtonSwitchAudio);
        switchAudioButton.setOnClickListener(this);

		imageAudioButton = rootView.findViewById(R.id.helpButtonSwitchAudioImage);

        audioButtonLabel = rootView.findViewById(R.id.helpButtonSwitchAudioText);

        updateAudioButton();

		return rootView;
	}


	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mButtonActivity = (ButtonActivity) getActivity();

		try {
			callTimerThreshold = activity.getResources().getInteger(R.integer.call_timer_press_threshold_ms);
			callStarter = (CallStarter) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement CallStarter");
		}
	}
	
	@Override	
	public void onStart()
	{
		super.onStart();		
		mButtonActivity.updateLocationBar();
		}
	
	public void onDetach() {
		super.onDetach();
		callStarter = null;
    }
	
	public ImageView getImgLocation() { return imgLocation; }

	public void setGeofenceName(String geofenceName) {
		if(txtGeofenceName != null) txtGeofenceName.setText(geofenceName);
	}


	/**
	 *
	 * This method starts the actual call. So when a user performs a long or short press,
	 * it will be handled appropriately and we can clean up the timer events.
	 *
	 */
	private void startCall(){
		
		if (hapticFeedbackTimer != null) {
			hapticFeedbackTimer.cancel();
			hapticFeedbackTimer.purge();
		}

		/**
		 * If the user has held the call button for enough time, we signal that a timed track should be made, otherwise, we just request a voice call to start
		 */
		int callType = ButtonActivity.CALL_NORMAL_MODE;
		long now = System.currentTimeMillis();
		if (initCallBtnPress_ms != -1 && (now - initCallBtnPress_ms) >= callTimerThreshold) {
			callType = ButtonActivity.CALL_TIMER_MODE;
		}
		initCallBtnPress_ms = -1;
		
		final int finalCallType = callType;

		Activity activity = getActivity();
		if(activity != null) activity.runOnUiThread(
				() -> {
					if(callStarter != null) {
						callStarter.setCallMode(finalCallType);
						callStarter.onHelpButtonPressed();
					}
				}
			);
	}


	/**
	 * Gives the user a haptic bump when the Time Track button threshold is reached.
	 */
	private void startFeedbackTimer(View v) {
		if (hapticFeedbackTimer != null)
			hapticFeedbackTimer.cancel();
		hapticFeedbackTimer = new Timer();
		hapticFeedbackTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS,
						HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);

				//Also provide visual feedback that they're now in timer mode
				Activity activity = getActivity();
				if (activity != null) activity.runOnUiThread(()->{
						if (callStarter.getJurisdiction() != null && !callStarter.getJurisdiction().getName().startsWith("No service"))
							Toast.makeText(getActivity(), R.string.release_timer_mode, Toast.LENGTH_SHORT).show();
				});
			}
		}, callTimerThreshold);
	}

	/**
	 *
	 * Allows you to set what's written inside the call button. Use '\n' for multiple lines.
	 *
	 */
	public void setButtonText(String callInfo){
		if(txtCallInfo != null) txtCallInfo.setText(callInfo);
	}
	
	/**
	 * Interface definition for a callback to be invoked by this fragment.
	 */
	public interface CallStarter {
		/**
		 * Called when the help button was pressed to start a call session.
		 */
		public void onHelpButtonPressed();


		Jurisdiction getJurisdiction();

		public void setCallMode(int callMode);

		
	}
	
	@Override
	public void onResume() {
		super.onResume();
        if(getActivity().getActionBar() != null) getActivity().getActionBar().setCustomView(R.layout.action_bar_main);
        updateAudioButton();
	}

    public void updateAudioButton() {
	    //early-out if the related views are not created yet
	    if(imageAudioButton == null || audioButtonLabel == null) return;

        Drawable audioIcon;
        String audioLabel;

        if(PreferencesHelper.isSpeakerMode(getActivity().getBaseContext())) {
            audioLabel = getString(R.string.speaker);
            audioIcon = getResources().getDrawable(R.drawable.speaker_circle);
        } else {
            audioLabel = getString(R.string.ear_piece);
            audioIcon = getResources().getDrawable(R.drawable.ear_piece_circle);
        }

        imageAudioButton.setImageDrawable(audioIcon);

        audioButtonLabel.setText(audioLabel);
    }

    public void updateCameraButton() {
		if(cameraButtonLabel == null) return;
        String mode = PreferencesHelper.getCameraMode(getActivity().getBaseContext());
        if (!mode.equals(VideoFragment.BACK_CAMERA))
            cameraButtonLabel.setText(R.string.front_camera);
        else
            cameraButtonLabel.setText(R.string.back_camera);

    }

    @Override
    public void onClick(View v) {
		if (v.getId() == R.id.helpButtonSwitchCamera)
			switchCamera();
        if (v.getId() == R.id.helpButtonSwitchAudio)
            switchAudio();
    }

    public void switchCamera() {
        String mode = PreferencesHelper.getCameraMode(getActivity().getBaseContext()).equals(VideoFragment.BACK_CAMERA)
                ? VideoFragment.FRONT_CAMERA
                : VideoFragment.BACK_CAMERA;
        PreferencesHelper.setCameraMode(getActivity().getBaseContext(), mode);
        updateCameraButton();

    }

    public void switchAudio() {
        boolean mode = PreferencesHelper.isSpeakerMode(getActivity().getBaseContext());
        PreferencesHelper.setSpeakerMode(getActivity().getBaseContext(), !mode);
        updateAudioButton();
    }

}
//End of class
