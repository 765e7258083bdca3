// Stand-in for WebRTC's RendererCommon (part of the native video renderer, which can't run here):
// the scaling type and the renderer events type VideoFragment names (it passes no events).
package org.webrtc;

public class RendererCommon {
    public enum ScalingType { SCALE_ASPECT_FIT }

    public interface RendererEvents {
    }
}
