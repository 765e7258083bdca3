// Stand-in for AppRTC's PeerConnectionClient (outside code that no registry serves), written from
// VideoFragment's calls. WebRTC's native media engine can't run here, so it does the signalling
// part from its inputs: the SDP offer built from the parameters, a host candidate per media line on
// a UDP port of 127.0.0.1 plus a relay candidate per TURN server with credentials, the answer and
// remote candidates checked against the offer and then ICE connected, statistics of the capturer's
// frame size, and an error for a call out of order. All work and every event run on one thread.
package org.appspot.apprtc;

import android.content.Context;
import android.util.Log;

import com.fentevik.caller.services.SignalingParameters;

import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PeerConnectionClient {
    private static final String TAG = "PCRTCClient";

    public static class PeerConnectionParameters {
        final boolean videoCallEnabled;
        final int videoWidth, videoHeight, videoFps, videoMaxBitrate, audioStartBitrate;
        final String videoCodec, audioCodec;

        // The arguments in the order VideoFragment passes them (bit rates in kbps; a size or rate
        // of 0 leaves it to the video constraints). Those named flagN, after their position, and
        // the last one are switches of the native engine, which the stand-in has none of.
        public PeerConnectionParameters(boolean videoCallEnabled, boolean loopback, boolean flag3,
                int videoWidth, int videoHeight, int videoFps, int videoMaxBitrate, String videoCodec,
                boolean flag9, boolean flag10, int audioStartBitrate, String audioCodec,
                boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17,
                boolean flag18, boolean flag19, boolean flag20, boolean flag21, Object flag22) {
            this.videoCallEnabled = videoCallEnabled;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.videoFps = videoFps;
            this.videoMaxBitrate = videoMaxBitrate;
            this.videoCodec = videoCodec;
            this.audioStartBitrate = audioStartBitrate;
            this.audioCodec = audioCodec;
        }
    }

    public interface PeerConnectionEvents {
        void onLocalDescription(SessionDescription sdp);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onIceConnected();

        void onIceDisconnected();

        void onPeerConnectionClosed();

        void onPeerConnectionStatsReady(StatsReport[] reports);

        void onPeerConnectionError(String description);
    }

    private enum State { NEW, FACTORY, CREATED, OFFERED, ANSWERED, CLOSED }

    private static final String ICE_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    private final PeerConnectionParameters parameters;
    private final PeerConnectionEvents events;
    private final ScheduledThreadPoolExecutor executor;
    private final Random random = new Random();
    // Everything below is touched on the executor's thread only.
    private State state = State.NEW;
    private SignalingParameters signaling;
    private VideoCapturer capturer;
    private boolean videoSourceStopped, iceConnected;
    private int width, height, fps;
    private final List<String> mids = new ArrayList<>();
    private final List<Long> sentSsrcs = new ArrayList<>();
    private final List<DatagramSocket> sockets = new ArrayList<>();
    private ScheduledFuture<?> statsTask;

    public PeerConnectionClient(Context context, EglBase eglBase, PeerConnectionParameters parameters, PeerConnectionEvents events) {
        this.parameters = parameters;
        this.events = events;
        executor = new ScheduledThreadPoolExecutor(1, runnable -> {
            Thread thread = new Thread(runnable, TAG);
            thread.setDaemon(true);
            return thread;
        });
        // The thread ends when idle, so a closed client leaves none behind.
        executor.setKeepAliveTime(1, TimeUnit.SECONDS);
        executor.allowCoreThreadTimeOut(true);
    }

    public void createPeerConnectionFactory(PeerConnectionFactory.Options options) {
        run("createPeerConnectionFactory", State.NEW, () -> state = State.FACTORY);
    }

    // The renderers get no frames here: none exist.
    public void createPeerConnection(SurfaceViewRenderer localRender, SurfaceViewRenderer remoteRender,
            VideoCapturer videoCapturer, SignalingParameters signalingParameters) {
        run("createPeerConnection", State.FACTORY, () -> {
            signaling = signalingParameters;
            capturer = parameters.videoCallEnabled ? videoCapturer : null;
            MediaConstraints video = signaling.getVideoConstraints();
            width = size(parameters.videoWidth, video, "maxWidth", 640);
            height = size(parameters.videoHeight, video, "maxHeight", 480);
            fps = size(parameters.videoFps, video, "maxFrameRate", 30);
            state = State.CREATED;
            startCapture();
        });
    }

    public void createOffer() {
        run("createOffer", State.CREATED, () -> {
            if (!signaling.isInitiator()) {
                error("createOffer on the answering side");
                return;
            }
            boolean dtls = "true".equals(constraint(signaling.getPcConstraints(), "DtlsSrtpKeyAgreement"));
            String ice = "a=ice-ufrag:" + token(4) + "\r\na=ice-pwd:" + token(24) + "\r\n"
                    + (dtls ? "a=setup:actpass\r\n" : "");
            String cname = token(16);
            StringBuilder sdp = new StringBuilder("v=0\r\no=- " + (random.nextLong() & Long.MAX_VALUE)
                    + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
            String audioRate = parameters.audioCodec.equalsIgnoreCase("opus") ? "/48000/2" : "/8000";
            media(sdp, "audio", dtls, 111, "", ice, parameters.audioCodec + audioRate,
                    parameters.audioStartBitrate > 0 ? "maxaveragebitrate=" + parameters.audioStartBitrate * 1000 : null, cname, true);
            if (parameters.videoCallEnabled) {
                media(sdp, "video", dtls, 96, parameters.videoMaxBitrate > 0 ? "b=AS:" + parameters.videoMaxBitrate + "\r\n" : "",
                        ice, parameters.videoCodec + "/90000", null, cname, capturer != null);
            }
            state = State.OFFERED;
            events.onLocalDescription(new SessionDescription(SessionDescription.Type.OFFER, sdp.toString()));
            gatherCandidates();
        });
    }

    public void setRemoteDescription(SessionDescription sdp) {
        run("setRemoteDescription", State.OFFERED, () -> {
            if (sdp.type != SessionDescription.Type.ANSWER) {
                error("Expected an answer, got " + sdp.type);
                return;
            }
            List<String> media = new ArrayList<>();
            boolean credentials = false;
            for (String line : sdp.description.split("\r?\n")) {
                if (line.startsWith("m=")) media.add(line.substring(2).split(" ")[0]);
                credentials |= line.startsWith("a=ice-ufrag:");
            }
            if (!media.equals(mids)) {
                error("The answer's media " + media + " do not match the offer's " + mids);
            } else if (!credentials) {
                error("The answer has no ICE credentials");
            } else {
                state = State.ANSWERED;
            }
        });
    }

    public void addRemoteIceCandidate(IceCandidate candidate) {
        run("addRemoteIceCandidate", State.ANSWERED, () -> {
            // "candidate:foundation component transport priority address port typ type ..."
            String[] fields = candidate.sdp.replaceFirst("^a=", "").split(" ");
            int index = candidate.sdpMLineIndex;
            if (index < 0 || index >= mids.size() || fields.length < 8 || !fields[0].startsWith("candidate:")
                    || !fields[6].equals("typ") || (candidate.sdpMid != null && !candidate.sdpMid.isEmpty()
                    && !candidate.sdpMid.equals(mids.get(index)))) {
                error("Bad remote candidate " + candidate);
            } else if (!iceConnected) {
                iceConnected = true;
                events.onIceConnected();
            }
        });
    }

    public void enableStatsEvents(boolean enable, int periodMs) {
        run("enableStatsEvents", null, () -> {
            if (statsTask != null) statsTask.cancel(false);
            statsTask = enable ? executor.scheduleAtFixedRate(this::reportStats, periodMs, periodMs, TimeUnit.MILLISECONDS) : null;
        });
    }

    public void switchCamera() {
        run("switchCamera", null, () -> {
            if (capturer instanceof CameraVideoCapturer) {
                try {
                    ((CameraVideoCapturer) capturer).switchCamera();
                } catch (RuntimeException e) {
                    error("Failed to switch the camera: " + e.getMessage());
                }
            } else {
                Logging.d(TAG, "No camera to switch");
            }
        });
    }

    public void startVideoSource() {
        run("startVideoSource", null, () -> {
            if (videoSourceStopped) startCapture();
        });
    }

    public void stopVideoSource() {
        run("stopVideoSource", null, () -> {
            if (capturer != null && !videoSourceStopped) {
                capturer.stopCapture();
                videoSourceStopped = true;
            }
        });
    }

    public void close() {
        run("close", null, () -> {
            if (statsTask != null) statsTask.cancel(false);
            if (capturer != null) capturer.stopCapture();
            for (DatagramSocket socket : sockets) socket.close();
            state = State.CLOSED;
            events.onPeerConnectionClosed();
        });
    }

    // Runs work on the executor if the client is in the state it needs (any but closed if null).
    private void run(String what, State needed, Runnable work) {
        executor.execute(() -> {
            try {
                if (state == State.CLOSED || (needed != null && state != needed)) {
                    error(what + " out of order: the peer connection is " + state.name().toLowerCase(Locale.US));
                } else {
                    work.run();
                }
            } catch (RuntimeException e) {
                Log.e(TAG, what + " failed", e);
            }
        });
    }

    private void error(String message) {
        Logging.d(TAG, message);
        events.onPeerConnectionError(message);
    }

    private void startCapture() {
        if (capturer == null) return;
        try {
            capturer.startCapture(width, height, fps);
            videoSourceStopped = false;
        } catch (RuntimeException e) {
            videoSourceStopped = true;
            error("Failed to start the camera: " + e.getMessage());
        }
    }

    private static String constraint(MediaConstraints constraints, String key) {
        List<MediaConstraints.KeyValuePair> pairs = new ArrayList<>(constraints.mandatory);
        pairs.addAll(constraints.optional);
        for (MediaConstraints.KeyValuePair pair : pairs) {
            if (pair.key.equals(key)) return pair.value;
        }
        return null;
    }

    // The size or rate the parameters give, else the video constraint's, else the default.
    private static int size(int given, MediaConstraints video, String key, int otherwise) {
        String value = constraint(video, key);
        return given > 0 ? given : value != null ? Integer.parseInt(value) : otherwise;
    }

    private String token(int length) {
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < length; i++) token.append(ICE_CHARS.charAt(random.nextInt(ICE_CHARS.length())));
        return token.toString();
    }

    private void media(StringBuilder sdp, String mid, boolean dtls, int payload, String bandwidth, String ice,
            String rtpmap, String fmtp, String cname, boolean sending) {
        long ssrc = random.nextInt() & 0xffffffffL;
        mids.add(mid);
        sentSsrcs.add(sending ? ssrc : null);
        sdp.append("m=").append(mid).append(" 9 ").append(dtls ? "UDP/TLS/RTP/SAVPF " : "RTP/SAVPF ").append(payload)
                .append("\r\nc=IN IP4 0.0.0.0\r\n").append(bandwidth).append(ice)
                .append("a=mid:").append(mid).append(sending ? "\r\na=sendrecv" : "\r\na=recvonly")
                .append("\r\na=rtcp-mux\r\na=rtpmap:").append(payload).append(' ').append(rtpmap).append("\r\n");
        if (fmtp != null) sdp.append("a=fmtp:").append(payload).append(' ').append(fmtp).append("\r\n");
        if (sending) sdp.append("a=ssrc:").append(ssrc).append(" cname:").append(cname).append("\r\n");
    }

    private void gatherCandidates() {
        for (int i = 0; i < mids.size(); i++) {
            int port;
            try {
                DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
                sockets.add(socket);
                port = socket.getLocalPort();
            } catch (IOException e) {
                error("No local UDP port: " + e.getMessage());
                return;
            }
            // Priority: type preference << 24, local preference 65535 << 8, 256 - component 1.
            candidate(i, "1 1 udp " + ((126L << 24) + (65535 << 8) + 255) + " 127.0.0.1 " + port + " typ host");
            int foundation = 2;
            for (PeerConnection.IceServer server : signaling.getIceServers()) {
                if (!server.uri.startsWith("turn") || server.username.isEmpty() || server.password.isEmpty()) continue;
                // turn:host[:port][?transport=udp]; turns defaults to 5349, turn to 3478
                String address = server.uri.substring(server.uri.indexOf(':') + 1).replaceFirst("\\?.*", "");
                if (!address.contains(":")) address += server.uri.startsWith("turns:") ? ":5349" : ":3478";
                int colon = address.lastIndexOf(':');
                candidate(i, foundation++ + " 1 udp " + ((65535 << 8) + 255) + " " + address.substring(0, colon) + " "
                        + address.substring(colon + 1) + " typ relay raddr 127.0.0.1 rport " + port);
            }
        }
    }

    private void candidate(int index, String fields) {
        events.onIceCandidate(new IceCandidate(mids.get(index), index, "candidate:" + fields));
    }

    private void reportStats() {
        if (state == State.CLOSED) return;
        List<StatsReport> reports = new ArrayList<>();
        for (int i = 0; i < mids.size(); i++) {
            Long ssrc = sentSsrcs.get(i);
            if (ssrc == null) continue;
            List<StatsReport.Value> values = new ArrayList<>();
            values.add(new StatsReport.Value("mediaType", mids.get(i)));
            if (mids.get(i).equals("video")) {
                values.add(new StatsReport.Value("googFrameWidthSent", String.valueOf(capturer.getFrameWidth())));
                values.add(new StatsReport.Value("googFrameHeightSent", String.valueOf(capturer.getFrameHeight())));
                values.add(new StatsReport.Value("googFrameRateSent", String.valueOf(capturer.getFrameRate())));
            }
            reports.add(new StatsReport("ssrc_" + ssrc + "_send", "ssrc", System.currentTimeMillis(),
                    values.toArray(new StatsReport.Value[0])));
        }
        try {
            events.onPeerConnectionStatsReady(reports.toArray(new StatsReport[0]));
        } catch (RuntimeException e) {
            Log.e(TAG, "onPeerConnectionStatsReady failed", e);
        }
    }
}
