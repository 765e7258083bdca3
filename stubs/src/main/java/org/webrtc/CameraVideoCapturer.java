// Stand-in for WebRTC's CameraVideoCapturer (the native engine's camera source, which can't run
// here): a capturer that can move to the next camera.
package org.webrtc;

public interface CameraVideoCapturer extends VideoCapturer {
    void switchCamera();
}
