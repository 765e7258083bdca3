/*
 * Shows a countdown dialog that, once attached and its activity created, runs a CountDownTimer
 * whose length, tick step and alarm threshold come from integer resources. Each tick writes the
 * remaining seconds into mCountdownView and, once the remaining time drops to the alarm threshold,
 * starts a looping alarm sound. The run ends in one of three ways: the timer finishes and reports
 * onTimerFinished(true), stopTimerMode cancels it and reports onTimerFinished(false), or the user
 * cancels and onTimerCancel is reported. create must be called before showing, because mListener
 * is used without a null check.
 */
package com.fentevik.caller.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fentevik.caller.R;

public class TimerCountDownDialog extends DialogFragment {

    /**
     * Callbacks to the host; sendEvent is true when the countdown ran out and false when it was
     * stopped through stopTimerMode.
     */
    public interface TimerCountDownListener {
        void onTimerFinished(boolean sendEvent);
        void onTimerCancel();
    }

    protected TextView mCountdownView;
    private Button btnCancel;

    private CountDownTimer timerModeCdt;
    private TimerCountDownListener mListener;
    private Activity mActivity;
    /**
     * Alarm player; it is null whenever no alarm is playing, which lets onTick start it only once.
     */
    private MediaPlayer player;

    public void create(TimerCountDownListener listener) {
        mListener = listener;
    }

    @Override
    public void onAttach(Activity activity) {
        mActivity = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_countdowntimer_dialog, container);

        mCountdownView = view.findViewById(R.id.countdownTimer);

        btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(v -> {
            getDialog().dismiss();
            mListener.onTimerCancel();
        });

        getDialog().setTitle(R.string.countdown);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Started here rather than in onCreateView because startTimerCall reads resources through
        // getActivity and does nothing if that is null.
        startTimerCall();
    }

    private void startTimerCall() {
        if(getActivity() != null) {
            int countdown = getActivity().getResources().getInteger(R.integer.timer_call_countdown );
            int countdownStep = getActivity().getResources().getInteger(R.integer.timer_call_countdown_step);

            timerModeCdt = new CountDownTimer(countdown, countdownStep) {
                final int countdownStartAlarm = getActivity().getResources().getInteger(R.integer.timer_call_countdown_start_alarm);

                @Override
                public void onTick(long millisUntilFinished) {

                    if(getDialog() != null) {
                        // Integer division truncates, so 9500 ms remaining shows as 9 sec.
                        String timerModeCall = getString(R.string.call_initialized_automatically) + " " + millisUntilFinished / 1000 + " sec.";
                        mCountdownView.setText(timerModeCall);

                        if (millisUntilFinished <= countdownStartAlarm && mActivity != null && player == null) {
                            player = MediaPlayer.create(mActivity, R.raw.alarm);
                            player.setLooping(true);
                            player.start();
                        }
                    }
                }

                @Override
                public void onFinish() {
                    stopAudio();

                    if (getDialog() != null) dismiss();
                    // Clearing the field makes a later stopTimerMode a no-op, so the listener does
                    // not get a second onTimerFinished.
                    timerModeCdt = null;
                    mListener.onTimerFinished(true);
                }
            };
            timerModeCdt.start();
        }
    }

    public void stopTimerMode() {
        if(timerModeCdt != null) {
            timerModeCdt.cancel();
            stopAudio();
            timerModeCdt = null;
            mListener.onTimerFinished(false);
        }
    }

    public  void stopAudio() {
        if(player != null) {
            player.stop();
            player.reset();
            // Released and nulled so repeated calls do nothing and a later alarm creates a new
            // player.
            player.release();
            player = null;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        mListener.onTimerCancel();
        super.onCancel(dialog);
    }
}
