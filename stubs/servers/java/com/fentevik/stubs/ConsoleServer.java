/*
 * Stand-in for the dispatch console server (a host program the caller reaches on
 * ws://<serverAddress>/<applicationFolder>, not served here). It speaks the com.galdavex messages
 * over a WebSocket on 127.0.0.1: pings, ICE servers from its configuration, an SDP answer and ICE
 * candidates for the caller's offer, and the caller status; its console side (answer, hold,
 * disconnect, sendText, endCall) is a plain Java API for tests and runs.
 */
package com.fentevik.stubs;

import com.galdavex.ICEServer;
import com.galdavex.MessageType;
import com.galdavex.messages.AnswerSDPMessage;
import com.galdavex.messages.CallerStatusMessage;
import com.galdavex.messages.ConnectMessage;
import com.galdavex.messages.EndCallMessage;
import com.galdavex.messages.ICEServersListMessage;
import com.galdavex.messages.IceCandidateMessage;
import com.galdavex.messages.OfferSDPMessage;
import com.galdavex.messages.PingMessage;
import com.galdavex.messages.RequestICEServersListMessage;
import com.galdavex.messages.TextMessage;

import java.io.IOException;
import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.apache.commons.codec.binary.Hex;
import org.json.JSONObject;

public class ConsoleServer {
    private static final SecureRandom RANDOM = new SecureRandom();

    private final List<ICEServer> iceServers;
    private final int pingInterval_ms, maxMissedPings;
    private final String operator;
    private final MockWebServer server = new MockWebServer();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "console pings");
        t.setDaemon(true);
        return t;
    });
    private final List<String> paths = new ArrayList<>();
    private final List<JSONObject> received = new ArrayList<>();
    private final Map<String, Integer> awaited = new HashMap<>();
    private volatile WebSocket socket;
    private volatile String callerID = "";

    /** A STUN and a TURN server on this machine, a ping every 5 s, 3 misses allowed. */
    public ConsoleServer() {
        this(Arrays.asList(new ICEServer("stun:127.0.0.1:3478"),
                new ICEServer("turn:127.0.0.1:3478?transport=udp", "console", "turnsecret")),
                5000, 3, "Operator 1");
    }

    public ConsoleServer(List<ICEServer> iceServers, int pingInterval_ms, int maxMissedPings, String operator) {
        this.iceServers = iceServers;
        this.pingInterval_ms = pingInterval_ms;
        this.maxMissedPings = maxMissedPings;
        this.operator = operator;
    }

    /** Listens on 127.0.0.1 at a free port, for any folder. */
    public void start() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                synchronized (paths) {
                    paths.add(request.getPath());
                }
                return new MockResponse().withWebSocketUpgrade(new Connection());
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    public int port() {
        return server.getPort();
    }

    /** The serverAddress a jurisdiction names for this console. */
    public String address() {
        return "ws://127.0.0.1:" + port();
    }

    public void shutdown() throws IOException {
        timer.shutdownNow();
        WebSocket ws = socket;
        if (ws != null)
            ws.close(1001, "console shut down");
        server.shutdown();
    }

    // ---- console side: each acts on the latest connection ----

    public void answer() {
        send(new CallerStatusMessage(callerID, operator, "", ""));
    }

    public void hold() {
        send(new CallerStatusMessage(callerID, operator, "hold", ""));
    }

    public void disconnect() {
        send(new CallerStatusMessage(callerID, operator, "", operator));
    }

    public void sendText(String text) {
        send(new TextMessage(operator, callerID, text));
    }

    public void endCall() {
        send(new EndCallMessage(callerID));
    }

    // ---- what the caller sent ----

    /** The path (/<applicationFolder>) of each connection, oldest first. */
    public List<String> paths() {
        synchronized (paths) {
            return new ArrayList<>(paths);
        }
    }

    /** Every message received of the given type ("connect", "location", ...), oldest first. */
    public List<JSONObject> messages(String type) {
        List<JSONObject> list = new ArrayList<>();
        synchronized (received) {
            for (JSONObject m : received)
                if (type.equals(m.optString(MessageType.TYPE)))
                    list.add(m);
        }
        return list;
    }

    /**
     * Waits for the next message of the type that no earlier call returned, and returns it, or
     * null after timeout_ms.
     */
    public JSONObject awaitMessage(String type, long timeout_ms) throws InterruptedException {
        long end = System.currentTimeMillis() + timeout_ms;
        synchronized (received) {
            int next = awaited.getOrDefault(type, 0);
            for (List<JSONObject> list = messages(type); list.size() <= next; list = messages(type)) {
                long left = end - System.currentTimeMillis();
                if (left <= 0)
                    return null;
                received.wait(left);
            }
            awaited.put(type, next + 1);
            return messages(type).get(next);
        }
    }

    private void send(MessageType message) {
        WebSocket ws = socket;
        if (ws == null)
            throw new IllegalStateException("no caller connected");
        ws.send(message.toMessage());
    }

    private class Connection extends WebSocketListener {
        private ScheduledFuture<?> pings;

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            socket = webSocket;
            String ping = new PingMessage(pingInterval_ms, maxMissedPings).toMessage();
            pings = timer.scheduleAtFixedRate(() -> webSocket.send(ping), 0, pingInterval_ms, TimeUnit.MILLISECONDS);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            JSONObject json;
            try {
                json = new JSONObject(text);
            } catch (Exception e) {
                System.out.println("console server: not JSON: " + text);
                return;
            }
            String type = json.optString(MessageType.TYPE);
            if (!type.equals("pong"))
                System.out.println("console server <- " + type);
            switch (type) {
                case ConnectMessage.MESSAGE_TYPE:
                    callerID = new ConnectMessage(json).getID();
                    webSocket.send(new CallerStatusMessage(callerID).toMessage());
                    break;
                case RequestICEServersListMessage.MESSAGE_TYPE:
                    webSocket.send(new ICEServersListMessage(iceServers).toMessage());
                    break;
                case OfferSDPMessage.MESSAGE_TYPE:
                    answerOffer(webSocket, new OfferSDPMessage(json).getSDP());
                    break;
            }
            synchronized (received) {
                received.add(json);
                received.notifyAll();
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
            stop();
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            stop();
        }

        private void stop() {
            if (pings != null)
                pings.cancel(false);
        }
    }

    /**
     * Answers an offer with the same m-lines, this side's ICE credentials, fingerprint and opposite
     * direction, then sends one host candidate per m-line.
     */
    private void answerOffer(WebSocket webSocket, String offer) {
        String ufrag = random(4), pwd = random(12);
        StringBuilder answer = new StringBuilder("v=0\r\no=- " + Math.abs(RANDOM.nextLong())
                + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        List<String> mids = new ArrayList<>();
        for (String line : offer.split("\r?\n")) {
            if (line.startsWith("m=")) {
                mids.add(line.substring(2, line.indexOf(' ')));
                answer.append(line).append("\r\nc=IN IP4 127.0.0.1\r\na=ice-ufrag:").append(ufrag)
                        .append("\r\na=ice-pwd:").append(pwd)
                        .append("\r\na=fingerprint:sha-256 ").append(random(32).replaceAll("(..)(?!$)", "$1:").toUpperCase())
                        .append("\r\na=setup:active\r\n");
            } else if (mids.isEmpty()) {
                if (line.startsWith("a=group:"))
                    answer.append(line).append("\r\n");
            } else if (line.startsWith("a=mid:")) {
                mids.set(mids.size() - 1, line.substring(6));
                answer.append(line).append("\r\n");
            } else if (line.matches("a=(rtpmap|fmtp|rtcp-fb|rtcp-mux|sendrecv|inactive).*")) {
                answer.append(line).append("\r\n");
            } else if (line.matches("a=(sendonly|recvonly)")) {
                answer.append(line.equals("a=sendonly") ? "a=recvonly\r\n" : "a=sendonly\r\n");
            }
        }
        webSocket.send(new AnswerSDPMessage(answer.toString()).toMessage());
        for (int i = 0; i < mids.size(); i++)
            webSocket.send(new IceCandidateMessage("candidate:1 1 udp 2122260223 127.0.0.1 " + (port() + 1 + i)
                    + " typ host generation 0", i, mids.get(i)).toMessage());
    }

    /** n random bytes as lower-case hex. */
    private static String random(int n) {
        byte[] bytes = new byte[n];
        RANDOM.nextBytes(bytes);
        return Hex.encodeHexString(bytes);
    }
}
