// Stand-in for WebRTC's CameraEnumerator (the native engine's camera list, which can't run here).
package org.webrtc;

public interface CameraEnumerator {
    String[] getDeviceNames();

    boolean isFrontFacing(String deviceName);

    boolean isBackFacing(String deviceName);

    // The events handler is unused here; VideoFragment passes null.
    CameraVideoCapturer createCapturer(String deviceName, Object eventsHandler);
}
