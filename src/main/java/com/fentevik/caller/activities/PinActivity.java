/*
 * Lets the user change the profile PIN. The save button runs changePin, which checks that the
 * typed current PIN matches the stored one, that the new PIN and its re-entry match, and that the
 * new PIN has exactly the configured length. Only then does it ask the profile to change the PIN.
 * Every outcome is reported through a CustomDialog, and only a successful change closes the
 * activity, while cancel simply finishes.
 */
package com.fentevik.caller.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fentevik.caller.R;
import com.fentevik.caller.common.Caller;
import com.fentevik.caller.common.View.CustomDialog;

public class PinActivity extends Activity implements View.OnClickListener {

    private EditText currentPinField;
    private EditText newPinField;
    private EditText reEnteredPinField;
    private TextView txtErrorField;
    private Button save;
    private Caller caller;
    private Button cancel;
    /**
     * A new dialog is built on every changePin call, and the button callbacks read this field to
     * dismiss it.
     */
    private CustomDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);

        currentPinField = findViewById(R.id.currentPinCodeField);
        newPinField = findViewById(R.id.newPinCodeField);
        reEnteredPinField = findViewById(R.id.reEnterPinCodeField);
        txtErrorField = findViewById(R.id.txtErrorInfo);
        save = findViewById(R.id.save);
        save.setOnClickListener(this);
        cancel = findViewById(R.id.btnCancel);
        cancel.setOnClickListener(this);

        caller = (Caller)getApplicationContext();
    }

    public void changePin() {
        // Input is trimmed, so spaces around a PIN never count toward the comparison or the length
        // check.
        String currentPin = currentPinField.getText().toString().trim();
        String newPin = newPinField.getText().toString().trim();
        String reEntered = reEnteredPinField.getText().toString().trim();

        String error_title = this.getResources().getString(R.string.error);
        String information_title = this.getResources().getString(R.string.information);
        String close_btn = this.getResources().getString(R.string.close);
        String dismiss_btn = this.getResources().getString(R.string.dismiss);
        String pin_change_success = this.getResources().getString(R.string.pin_change_success);
        String pin_change_failure = this.getResources().getString(R.string.pin_change_failure);
        String pin_mismatch = this.getResources().getString(R.string.pin_mismatch);
        String pin_incorrect = this.getResources().getString(R.string.pin_incorrect);
        String pin_length = this.getResources().getString(R.string.pin_length);
        int maxLengthPin = this.getResources().getInteger(R.integer.max_length_pin);

        alertDialog = new CustomDialog(this);

        // Checks run in this order and stop at the first failure, so a wrong current PIN is
        // reported even when the new PINs also disagree.
        if (!currentPin.equals(caller.getProfile().getPinCode())){
            alertDialog.createNeutral(error_title, pin_incorrect, dismiss_btn,  (dialog, which) -> alertDialog.dissmiss(),true);
        }
        else if (!newPin.equals(reEntered)){
            alertDialog.createNeutral(error_title, pin_mismatch, dismiss_btn,  (dialog, which) -> alertDialog.dissmiss(), true);
        }
        else if (newPin.length() != maxLengthPin){
            alertDialog.createNeutral(error_title, pin_length, dismiss_btn,  (dialog, which) -> alertDialog.dissmiss(), true);
        }
        else if (caller.getProfile().changePin(caller.getProfile().getPhoneNumber(), currentPin, reEntered)) {
            // The success dialog passes false where every error dialog passes true, and its close
            // handler clears the fields and finishes the activity.
            alertDialog.createNeutral(information_title, pin_change_success, close_btn,  (dialog, which) -> {
                alertDialog.dissmiss();
                resetFrame();
                alertDialog.dissmiss();
                finish();
            }, false);
        } else {
            alertDialog.createNeutral(error_title, pin_change_failure, dismiss_btn,  (dialog, which) -> alertDialog.dissmiss(), true);
        }
    }

    public void resetFrame(){
        // The current PIN field is left as typed.
        newPinField.setText("");
        reEnteredPinField.setText("");
        txtErrorField.setText("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                changePin();
                break;
            case R.id.btnCancel:
                finish();
                break;
            default:
                break;
        }
    }

}
