// Stand-in for WebRTC's Logging (the native engine's log, which can't run here): writes to logcat.
package org.webrtc;

import android.util.Log;

public class Logging {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
