// Stand-in for WebRTC's PeerConnectionFactory (the native media engine, which can't run here):
// only the Options VideoFragment creates; it sets none.
package org.webrtc;

public class PeerConnectionFactory {
    public static class Options {
    }
}
