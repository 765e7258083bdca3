// Stand-in for WebRTC's PeerConnection (the native media engine, which can't run here): only its
// IceServer, a STUN or TURN server address with optional credentials.
package org.webrtc;

public class PeerConnection {
    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri) {
            this(uri, "", "");
        }

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }
    }
}
