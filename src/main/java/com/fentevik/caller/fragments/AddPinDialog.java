/*
 * Shows a PIN-entry dialog and hands the typed text to the listener registered through create(),
 * which must be called before OK is tapped. The dialog can't be cancelled by back or outside taps,
 * so the OK button is its only exit among its own controls. Lifecycle hooks clear the field at
 * stop, dismiss, view destruction and detach, so a typed PIN isn't kept when the dialog returns.
 */
package com.fentevik.caller.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.fentevik.caller.R;

public class AddPinDialog extends DialogFragment{
	
	private AddPinListener mListener;
	
	private EditText edtPinCode;
	protected Button btnOk;
		
	public void create(AddPinListener listener){
		this.mListener = listener;
	}

	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.fragment_add_pin_dialog, container);
    	edtPinCode = view.findViewById(R.id.edtPinCode);
    	        
        btnOk = view.findViewById(R.id.btnOk);
        
        // Passes the raw text with no trimming or length check, and doesn't dismiss the dialog;
        // the listener decides what happens next.
        btnOk.setOnClickListener( v ->  { mListener.onPinRetrieved(edtPinCode.getText().toString()); } );
        
        setCancelable(false);
        String strTitle = getResources().getString(R.string.pin_code);
        getDialog().setTitle(strTitle);
        getDialog().setCanceledOnTouchOutside(false);
        
        return view;
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// Focus is re-enabled and requested before showSoftInput, because the input method only
		// opens for a focused view.
		edtPinCode.setFocusable(true);
		edtPinCode.setFocusableInTouchMode(true); 
		edtPinCode.requestFocus();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edtPinCode, InputMethodManager.SHOW_IMPLICIT);
	}
	
	@Override
	public void onStop() {
		// Null check because the view may not have been created yet.
		if(edtPinCode!=null)
			edtPinCode.setText("");
		super.onStop();
	}
	
	@Override
	public void onDetach() {
		if(edtPinCode!=null)
			edtPinCode.setText("");
		super.onDetach();
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		edtPinCode.setText("");
		super.onDismiss(dialog);
	}
	
	@Override
	public void onDestroyView() {
		if(edtPinCode!=null)
			edtPinCode.setText("");		
		super.onDestroyView();
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Always call the superclass first
        super.onActivityCreated(savedInstanceState);
        
        // Asks for the keyboard when the window gains focus, alongside the explicit request in
        // onResume.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
	
	/**
	 * Lets callers read or clear the PIN field directly.
	 */
	public EditText getEdtPinCode(){
		return edtPinCode;
	}
	
	public interface AddPinListener {
        void onPinRetrieved(String pinCode);
    }

}
