/*
 * Change-PIN form with three fields: current PIN, new PIN and re-entered new PIN. changePin checks
 * three rules in a fixed order: the current PIN matches the profile, the two new entries are
 * equal, and the new PIN has the configured length. The first rule that fails shows an error
 * dialog and stops. Once all pass, the profile's changePin is called with the phone number, and
 * the outcome is reported in a CustomDialog. onAttach and onCreateView must both have run before
 * changePin, since it uses the activity, the dialog and all three fields.
 */
package com.fentevik.caller.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fentevik.caller.R;
import com.fentevik.caller.activities.ButtonActivity;
import com.fentevik.caller.common.Caller;
import com.fentevik.caller.common.DeviceManager;
import com.fentevik.caller.common.View.CustomDialog;

public class PinFragment extends Fragment {
		
	EditText currentPinField, newPinField, reEnteredPinField;
	TextView txtErrorField;
	private ButtonActivity mButtonActivity;
	CustomDialog alertDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_pin, container, false);	
		currentPinField = rootView.findViewById(R.id.currentPinCodeField);
		newPinField = rootView.findViewById(R.id.newPinCodeField);
		reEnteredPinField = rootView.findViewById(R.id.reEnterPinCodeField);
		txtErrorField = rootView.findViewById(R.id.txtErrorInfo);

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Only the current-PIN field is cleared on each start; resetFrame clears the other two.
		currentPinField.setText("");
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.video_action_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public void onAttach(Activity activity) {
        // The host must be a ButtonActivity, or this cast throws ClassCastException.
        mButtonActivity = (ButtonActivity) activity;
        alertDialog = new CustomDialog(activity);
        super.onAttach(activity);
	}
	
	@Override
	public void onStop() {
		super.onStop();		
		// Hides the keyboard so it doesn't stay open after the form leaves the screen.
		DeviceManager.hideKeyboard(getActivity());
	}
	
	public void onDetach() {
		super.onDetach();
	}
	
	public void resetFrame() {
		newPinField.setText("");
		reEnteredPinField.setText("");
		txtErrorField.setText("");
	}
	
	public void changePin() {
		// Inputs are trimmed, so " 1234 " is compared as "1234".
		String curPin = currentPinField.getText().toString().trim();
		String newPin = newPinField.getText().toString().trim();
		String reNewPin = reEnteredPinField.getText().toString().trim();

		String strError = this.getResources().getString(R.string.error);
		String strInformation = this.getResources().getString(R.string.information);
		String strClose =  this.getResources().getString(R.string.close);
		String strDismiss =  this.getResources().getString(R.string.dismiss);
		String strPinSuccess =  this.getResources().getString(R.string.pin_change_success);
		String strPinFailure =  this.getResources().getString(R.string.pin_change_failure);
		String strPinMismatch =  this.getResources().getString(R.string.pin_mismatch);
		String strPinIncorrect =  this.getResources().getString(R.string.pin_incorrect);
		String strPinCodeOfLength =  this.getResources().getString(R.string.pin_length);
		// The required exact length, read from resources; if it is 4, a new PIN of "123" fails the
		// third check.
		int pinCodeLength = this.getResources().getInteger(R.integer.max_length_pin);
		
		// Checks return early, so a wrong current PIN together with mismatched new PINs shows only
		// the incorrect-PIN message.
		if(!curPin.equals(mButtonActivity.getProfile().getPinCode())){				
			alertDialog.createNeutral(strError, strPinIncorrect, strDismiss,
					(dialog, id) -> {
						alertDialog.dissmiss();
					} , true);
			return;
		}
		
		// Two empty new entries pass here and are then rejected by the length check, unless the
		// configured length is 0.
		if(!newPin.equals(reNewPin)){				
			alertDialog.createNeutral(strError, strPinMismatch, strDismiss,
					(dialog, id) -> {
						alertDialog.dissmiss();
					} , true);
			return;
		}

		if(newPin.length() != pinCodeLength){				
			alertDialog.createNeutral(strError, strPinCodeOfLength, strDismiss,
					(dialog, id) -> {
						alertDialog.dissmiss();
					} , true);
			return;
		}
		
		
		// reNewPin equals newPin here, because the mismatch check already passed.
		boolean changed = mButtonActivity.getProfile().changePin(mButtonActivity.getProfile().getPhoneNumber(), curPin, reNewPin);
		
		if(changed){
			alertDialog.createNeutral(strInformation, strPinSuccess, strClose,
					(dialog, id) -> {
						alertDialog.dissmiss();
						// After a successful change, closing the message clears the new-PIN fields
						// and calls doCancelPin(null) on the activity.
						resetFrame();
						mButtonActivity.doCancelPin(null);
					} , false);
		}else{
			alertDialog.createNeutral(strError, strPinFailure, strDismiss,
					(dialog, id) -> {
						alertDialog.dissmiss();
					} , true);
		}
	}
}
//End of class
