// Stand-in for WebRTC's VideoCapturer (the native engine's video source, which can't run here): a
// source started at a frame size and rate, which it keeps so statistics can report it.
package org.webrtc;

public interface VideoCapturer {
    void startCapture(int width, int height, int framerate);

    void stopCapture();

    int getFrameWidth();

    int getFrameHeight();

    int getFrameRate();
}
