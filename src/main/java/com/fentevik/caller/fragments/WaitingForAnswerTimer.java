/*
 * Counts down the wait for an answer and shows the remaining time in the given TextView. On expiry
 * it closes the fragment's waiting dialog, places an ordinary telephone call to the fragment's
 * emergency number and ends the call.
 */
package com.fentevik.caller.fragments;

import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.widget.TextView;

class WaitingForAnswerTimer extends CountDownTimer {

    final VideoFragment fragment;

    final TextView timer;

    WaitingForAnswerTimer(
            VideoFragment fragment,
            long millisInFuture,
            long countDownInterval,
            TextView waitingTimer
    ) {
        super(millisInFuture, countDownInterval);

        this.fragment = fragment;

        this.timer = waitingTimer;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // For example, 75000 ms remaining shows as 01:15.
        timer.setText(DateUtils.formatElapsedTime((int) (millisUntilFinished / 1000)));
    }

    @Override
    public void onFinish() {
        fragment.waitingForAnswerDialog.dismiss();
        fragment.videoFragmentListener.makeTelephoneCall(fragment.emergencyPhoneNumber);
        fragment.onCallEnded(false, "");
    }
}
