package com.galdavex;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galdavex.messages.PingMessage;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Length-prefixed messages between two MessageHandlers over a socket on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class MessageHandlerTest {
    static class Peer implements MessageHandler.Callbacks {
        final BlockingQueue<String> got = new LinkedBlockingQueue<>();
        final CountDownLatch connected = new CountDownLatch(1);
        final CountDownLatch failed = new CountDownLatch(1);

        public void onConnect() { connected.countDown(); }

        public void onConnectionFailure(Exception e) { failed.countDown(); }

        public boolean processMessage(String rawMessage) { return got.add(rawMessage); }
    }

    private ServerSocket server;

    @Before
    public void listen() throws Exception {
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
    }

    @After
    public void close() throws Exception {
        server.close();
    }

    private MessageHandler start(MessageHandler handler, Peer peer) throws Exception {
        handler.setCallbacks(peer);
        new Thread(handler).start();
        assertTrue(peer.connected.await(10, SECONDS));
        return handler;
    }

    private MessageHandler client(Peer peer) throws Exception {
        return start(new MessageHandler("127.0.0.1", server.getLocalPort()), peer);
    }

    @Test
    public void twoHandlersExchangeMessagesUntilOneCloses() throws Exception {
        Peer a = new Peer(), b = new Peer();
        MessageHandler caller = client(a);
        MessageHandler console = start(new MessageHandler(server.accept()), b);
        char[] max = new char[MessageHandler.MAX_MESSAGE_SIZE];
        Arrays.fill(max, 'x');
        for (String m : new String[] {"Grüße ✓", new String(max), ""}) {
            caller.send(m);
        }
        assertEquals("Grüße ✓", b.got.poll(10, SECONDS));
        assertEquals(new String(max), b.got.poll(10, SECONDS));
        assertEquals("", b.got.poll(10, SECONDS));
        console.send(new PingMessage(5000, 3).toMessage());
        assertEquals(5000, new PingMessage(new org.json.JSONObject(a.got.poll(10, SECONDS))).getSendInterval());
        try {
            caller.send(new String(max) + "x");
            fail();
        } catch (RuntimeException expected) {
        }

        console.close();
        assertTrue(a.failed.await(10, SECONDS));
        assertFalse(caller.isConnected());
    }

    @Test
    public void anOversizedOrCutFrameOrNoServerIsAFailure() throws Exception {
        // a length above the limit (peer stays open), and a frame whose peer closes half way
        for (byte[] frame : new byte[][] {{0x40, 0x01, 'a'}, {0, 10, 'a', 'b'}}) {
            Peer p = new Peer();
            MessageHandler h = client(p);
            Socket raw = server.accept();
            OutputStream out = raw.getOutputStream();
            out.write(frame);
            out.flush();
            if (frame[0] == 0) {
                raw.close();
            }
            assertTrue(p.failed.await(10, SECONDS));
            assertFalse(h.isConnected());
            assertTrue(p.got.isEmpty());
            raw.close();
        }

        Peer p = new Peer();
        MessageHandler h = new MessageHandler("127.0.0.1", server.getLocalPort(), 2000);
        server.close();
        h.setCallbacks(p);
        h.run();
        assertEquals(0, p.failed.getCount());
        assertEquals(1, p.connected.getCount());
    }
}
