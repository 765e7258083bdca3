/*
 * Stand-in for Google Play services (a program on the phone that no registry serves): a failure
 * the user can fix, carrying the settings screen that fixes it.
 */
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ResolvableApiException extends Exception {
    private final Intent resolution;

    public ResolvableApiException(Intent resolution) {
        super("Resolution required: " + resolution.getAction());
        this.resolution = resolution;
    }

    // Declares SendIntentException as the real one does, so callers' catch blocks compile.
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        activity.startActivityForResult(resolution, requestCode);
    }
}
