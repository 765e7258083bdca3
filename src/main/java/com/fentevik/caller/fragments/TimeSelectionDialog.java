/*
 * Non-cancelable dialog for picking a duration with hour (0–23) and minute (0–59) pickers. OK
 * rejects anything under 5 minutes, converts the choice to total minutes and passes it to the
 * listener set by create(). It then resets both pickers to zero and dismisses itself.
 */
package com.fentevik.caller.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fentevik.caller.R;

public class TimeSelectionDialog extends DialogFragment{
	
	private TimeSelectionListener mListener;
	
	protected NumberPicker hoursPicker, minutesPicker;
	protected TextView txtErrorInfo;
	protected Button btnOk;
		
	public void create(TimeSelectionListener listener){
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
				
	  	View view = inflater.inflate(R.layout.fragment_time_select_dialog, container);	
	  	initView(view);
		        
        setCancelable(false);
        getDialog().setTitle(R.string.time_to_track);
        getDialog().setCanceledOnTouchOutside(false);
        
        return view;
    }
	
	private void initView(View view){
		hoursPicker = view.findViewById(R.id.hoursPicker);
		hoursPicker.setMinValue(0);
		hoursPicker.setMaxValue(23);
		
		minutesPicker = view.findViewById(R.id.minutesPicker);
		minutesPicker.setMinValue(0);
		minutesPicker.setMaxValue(59);
		
		txtErrorInfo = view.findViewById(R.id.txtErrorInfo);
		
		btnOk = view.findViewById(R.id.btnOk);
		
		btnOk.setOnClickListener(  v -> {
				int hour = hoursPicker.getValue();
				int minutes = minutesPicker.getValue();
					
				// Rejects only hour 0 with minutes below 5; 1:02 passes because the hour is
				// non-zero. On rejection the error text is shown and the dialog stays open.
				if(minutes < 5 && hour == 0){
					txtErrorInfo.setText(R.string.select_5_at_least);
					return;
				}
				txtErrorInfo.setText("");

				// For example, 2 hours 15 minutes gives 2*60+15 = 135.
				int time = calculateTime(hour, minutes);
				mListener.onTimeSelected(time);
				
				// Pickers go back to 0 before dismissing, so the next selection starts from 0:00.
				hoursPicker.setValue(0);
				minutesPicker.setValue(0);

				dismiss();
		} );
  	  }

	
	@Override
    public void onDismiss(DialogInterface di) {  
        super.onDismiss(di);
    }
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {  	      
        super.onActivityCreated(savedInstanceState);
    }
	
	/**
	 * Total minutes; the largest result is 23*60+59 = 1439.
	 */
	private int calculateTime(int hour, int minutes){
		return hour*60+minutes;
	}
	
	public interface TimeSelectionListener {
        /**
         * The time argument is in minutes, at least 5 and at most 1439.
         */
        void onTimeSelected(int time);
    }
	

}
