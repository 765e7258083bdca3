// Stand-in for WebRTC's EglBase (the OpenGL context of WebRTC's native renderer, which can't run
// here): VideoFragment creates one, hands its context to the renderers and releases it.
package org.webrtc;

public class EglBase {
    public static class Context {
    }

    private final Context context = new Context();

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    public void release() {
    }
}
