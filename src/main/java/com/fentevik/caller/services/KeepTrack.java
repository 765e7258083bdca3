package com.fentevik.caller.services;

import android.app.Activity;
import android.location.Location;
import android.os.CountDownTimer;
import android.util.Log;

import com.fentevik.caller.activities.ButtonActivity;
import com.fentevik.caller.common.PreferencesHelper;
import com.fentevik.caller.common.View.CustomDialog;
import com.fentevik.caller.fragments.TimeSelectionDialog;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs a tracking session: the user picks a duration, data is gathered every minute until it ends,
 * then the user is asked whether to continue or send.
 */
public class KeepTrack implements TimeSelectionDialog.TimeSelectionListener {

  private final Activity mActivity;
  private final TimeSelectionDialog mTimeSelectionDialog;
  private final CustomDialog mAlertDialog;
  private CountDownTimer mCountDownTimer;
  private CountDownTimer yesNoDialogTimer;

  public KeepTrack(Activity activity) {
    mActivity = activity;
    mTimeSelectionDialog = new TimeSelectionDialog();
    mTimeSelectionDialog.create(this);
    mAlertDialog = new CustomDialog(activity);
  }

  public void startTracking() {
    showTimeSelection();
  }

  private void showTimeSelection() {
    mTimeSelectionDialog.show(mActivity.getFragmentManager(), "tsd");
  }

  private void startTrackTimer(int timeInMinutes) {
    // Ticks every minute, so a 5 minute session gathers about five times plus once more in
    // onFinish.
    mCountDownTimer = new TrackTimer(TimeUnit.MINUTES.toMillis(timeInMinutes), TimeUnit.MINUTES.toMillis(1));
    mCountDownTimer.start();
  }

  private Location getLocation() {
    return ((ButtonActivity) mActivity).getLocation();
  }

  private void gatherData() {
    Log.d("keepTrack", "Gathering data here");
    JSONObject json;
    try {
      // Stored data that fails to parse is replaced by an empty object, so the next save
      // overwrites it.
      json = new JSONObject(PreferencesHelper.getTrackJSONData(mActivity.getBaseContext()));
    } catch (JSONException ignored) {
      json = new JSONObject();
    }

    getLocation();

    PreferencesHelper.saveTrackJSONData(mActivity.getBaseContext(), json.toString());
  }

  private void trackingFinished() {
    // Dialog calls are posted to the UI thread because this runs from a timer callback.
    mActivity.runOnUiThread(() -> mAlertDialog.createQuestion("Question", "Do you want to continue tracking?", "Yes", "No",
                                                              (dialog, which) -> {
                                                                // Both buttons cancel the auto-send timer first so
                                                                // sendData cannot also fire two minutes later.
                                                                yesNoDialogTimer.cancel();
                                                                showTimeSelection();
                                                                mAlertDialog.dissmiss();
                                                              }, (dialog, which) -> {
                                                                yesNoDialogTimer.cancel();
                                                                sendData();
                                                                mAlertDialog.dissmiss();
                                                              }));

    // Without an answer the dialog closes and the data is sent after two minutes
    yesNoDialogTimer = new CountDownTimer(2 * 60 * 1000, 20 * 1000) {
      @Override
      public void onTick(long millisUntilFinished) {
      }

      @Override
      public void onFinish() {
        // Only the dismiss needs the UI thread; sendData runs on the timer's thread.
        mActivity.runOnUiThread(mAlertDialog::dissmiss);
        sendData();
      }
    };
    yesNoDialogTimer.start();
  }

  private void sendData() {
    Log.d("keepTrack", "Sending data now");
  }

  // TimeSelectionDialog.TimeSelectionListener callback

  @Override
  public void onTimeSelected(int timeInMinutes) {
    Log.d("keepTrack", "Time selected: " + timeInMinutes);

    startTrackTimer(timeInMinutes);
  }

  class TrackTimer extends CountDownTimer {

    public TrackTimer(long millisInFuture, long countDownInterval) {
      super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {
      gatherData();
    }

    @Override
    public void onFinish() {
      // Collects a last sample at expiry, since the final minute may not get an onTick.
      gatherData();

      trackingFinished();
    }
  }
}
