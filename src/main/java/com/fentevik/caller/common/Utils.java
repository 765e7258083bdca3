/*
 * Static helpers for activities: extracting an e-mail domain, showing a log line as a toast,
 * comparing dotted version strings, colouring the status bar, and reading the build's version
 * name. mToast is the only shared state, and it lets each new toast replace the previous one.
 */
package com.fentevik.caller.common;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.fentevik.caller.BuildConfig;
import com.fentevik.caller.R;

public class Utils {

    private static Toast mToast;

    /**
     * Returns everything after the first '@', so "a@b@c" gives "b@c"; input that is null or has no
     * '@' gives an empty string.
     */
    public static String getDomainFromEmail(String email) {
        String domain = "";
        if (email == null || email.indexOf('@') == -1) {
            return domain;
        } else {
            return email.substring(email.indexOf('@') + 1);
        }
    }

    /**
     * The log call and toast run on the UI thread, so this can be called from background threads.
     */
    public static void logAndToast(final Activity activity, final String tag, final String msg) {
        activity.runOnUiThread(() -> {
            Log.d(tag, msg);
            // Cancelling the previous toast makes rapid messages replace each other instead of
            // queuing up one after another.
            if (mToast != null) {
                mToast.cancel();
            }
            mToast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
            mToast.show();
        });
    }

    /**
     * Returns -1, 0 or 1 as currentVersion is lower than, equal to or higher than compareVersion,
     * comparing dot-separated parts as integers. For example, "1.2.10" against "1.2.9" skips two
     * equal parts and compares 10 with 9, giving 1.
     */
    public static int versionCompare(String currentVersion,
                                     String compareVersion) throws IllegalArgumentException {
        if (currentVersion == null || currentVersion.length() == 0) {
            throw new IllegalArgumentException(
                    "Argument `currentVersion` must be valid version number string");
        }

        if (compareVersion == null || compareVersion.length() == 0) {
            throw new IllegalArgumentException(
                    "Argument `compareVersion` must be valid version number string");
        }

        // Split the version numbers to arrays.
        String[] currentVersionParts = currentVersion.split("\\.");
        // split treats its argument as a regular expression, so the dot must be escaped to split
        // on literal dots.
        String[] compareVersionParts = compareVersion.split("\\.");

        // Skip the parts that are identical in the beginning.
        int commonLength = 0;
        while (commonLength < currentVersionParts.length
                && commonLength < compareVersionParts.length) {
            // Parts are matched as text here, so "02" and "2" differ and are then compared as
            // numbers below: "1.02" against "1.2" returns 0.
            if (currentVersionParts[commonLength].equals(compareVersionParts[commonLength])) {
                commonLength++;
            } else {
                break;
            }
        }

        // Compare the versions and return the result.
        if (commonLength < currentVersionParts.length &&
                commonLength < compareVersionParts.length) {
            try {
                return Integer.signum(
                        Integer.valueOf(currentVersionParts[commonLength]).compareTo(
                                Integer.valueOf(compareVersionParts[commonLength]))
                                     );
            } catch (NumberFormatException nfe) {
                // A differing part that is not an integer, such as "1.a" against "1.b", ends up
                // here.
                throw new IllegalArgumentException("Arguments must be valid version number strings",
                                                   nfe);
            }
        } else {
            // One string is a prefix of the other, so the one with more parts is taken as newer:
            // "1.2" against "1.2.0" gives signum(2 - 3) = -1.
            return Integer.signum(currentVersionParts.length - compareVersionParts.length);
        }
    }

    public static void setStatusBarColor(Activity activity) {
        // Window.setStatusBarColor exists only from API 21, so on older devices the bar is left
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(
                    ContextCompat.getColor(activity, R.color.app_bar_color));
        }
    }

    public static void debugLogAndToast(final Activity activity, final String tag,
                                        final String msg) {
    }

    /**
     * Returns the versionName of the build that is running, fixed when the app is compiled.
     */
    public static String getAppVersion() {
        return BuildConfig.VERSION_NAME;
    }

}
