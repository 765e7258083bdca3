package com.fentevik.caller.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;

import com.fentevik.caller.R;

/**
 * This class is a dialog for confirmation a telephone call
 * 
 */
public class TelephoneCallDialog extends DialogFragment {
	public static final String PHONE_NUMBER_TO_CALL = "phoneNumberToCall";
	public static final String DIALOG_MESSAGE = "dialogMessage";
	private String phoneNumberToCall;
	
	/**
     * The activity that creates an instance of this dialog fragment must
     * implement this interface in order to receive event callbacks.
     */
    public interface TelephoneCaller {
        void makeTelephoneCall(String phoneNumberToCall);
    }
    
    public static TelephoneCallDialog newInstance(Context context, String phoneNumber, String dialogMessage, String name){
    	TelephoneCallDialog dialog = new TelephoneCallDialog();
    	Bundle args = new Bundle();
    	args.putString(PHONE_NUMBER_TO_CALL, phoneNumber);
    	
    	String callPrompt = context.getResources().getString(R.string.call);
    	String message = dialogMessage + 
    			"\n" + callPrompt + (name != null ? " " + name + ": " : " ") + phoneNumber + "?";
    	args.putString(DIALOG_MESSAGE, message);
    	dialog.setArguments(args);
    	return dialog;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	// Verify the activity implements the proper interface
    	// If not, the exception will be thrown to the user at this time
    	final TelephoneCaller activity = (TelephoneCaller) getActivity();
    	
    	// get arguments after activity recreation
    	if(savedInstanceState == null || !savedInstanceState.containsKey(PHONE_NUMBER_TO_CALL)) savedInstanceState = getArguments();
    	phoneNumberToCall = savedInstanceState.getString(PHONE_NUMBER_TO_CALL);
    	String message = savedInstanceState.getString(DIALOG_MESSAGE);
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	builder.setMessage(message)
    	       .setPositiveButton(R.string.dial, (dialog, id) ->
    	        	{	// If user agrees, make the telephone call
    	        		activity.makeTelephoneCall(phoneNumberToCall);   	
    	           }
    	       )
    	       .setNegativeButton(R.string.cancel, (dialog, id) ->
    	         {
    	        	 // Do nothing
    	           }
    	         );
    	// Create the AlertDialog object and return it
    	return builder.create();
    }
}
//End of class
