/*
 * Stand-in for Google Play services (a program on the phone that no registry serves): its
 * availability check. Play services counts as available when its package is installed.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    public boolean isUserResolvableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING;
    }

    // A plain dialog asking the user to install Play services; null for an error the user cannot
    // resolve. Nothing is started from it, so requestCode is not used.
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        if (!isUserResolvableError(errorCode))
            return null;
        return new AlertDialog.Builder(activity)
                .setMessage("This app needs Google Play services, which is not installed on this phone. Please install Google Play services.")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
