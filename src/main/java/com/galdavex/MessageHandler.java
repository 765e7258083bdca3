package com.galdavex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Class used to send and receive messages over a socket.
 */
public class MessageHandler implements Runnable {
    /**
     * Upper bound in encoded bytes for a sent and for a received frame.
     */
    public final static int MAX_MESSAGE_SIZE = 16384;
    public final static int DEFAULT_TIMEOUT_MS = 10000;
    /**
     * Frames are encoded and decoded as UTF-8 on both threads.
     */
    public static final Charset UTF8 = Charset.forName("UTF8");

    private int port;
    private String serverAddress;
    private int connectionTimeout_ms;
    private Socket socket;
    private Thread receiveThread;
    private Thread sendThread;
    private Queue<String> outgoingMessages;
    private Callbacks callbacks;
    private OutputStream outputStream;
    private SettableBoolean sendThreadReady;
    private SettableBoolean receiveThreadReady;

    /**
     * Interface to callback for receiving messages.
     */
    public interface Callbacks {
        /**
         * Called once the socket is connected and communication can be sent.
         */
        void onConnect();

        /**
         * Called for any connection failure like host not found, disconnected socket,
         * etc.
         */
        void onConnectionFailure(Exception e);

        /**
         * Called for each message received.
         * @param rawMessage
         * @return true if the message was successfully processed by receiver
         */
        boolean processMessage(String rawMessage);
    }

    /**
     *
     * @param serverAddress
     * @param port
     */
    public MessageHandler(String serverAddress, int port) {
        constructorSetup(serverAddress, port, DEFAULT_TIMEOUT_MS);
    }

    /**
     * Set up controller with a specific server addres.
     * @param serverAddress
     * @param port
     */
    public MessageHandler(String serverAddress, int port, int connectionTimeout_ms) {
        constructorSetup(serverAddress, port, connectionTimeout_ms);
    }

    protected void constructorSetup(String serverAddress, int port, int connectionTimeout_ms) {
        socket = null;
        this.serverAddress = serverAddress;
        this.port = port;
        this.connectionTimeout_ms = connectionTimeout_ms;
        outgoingMessages = new LinkedBlockingQueue<String>();
        sendThreadReady = new SettableBoolean(false);
        receiveThreadReady = new SettableBoolean(false);
    }

    /**
     * Use this with a socket that is already connected, e.g. one accepted by a
     * server. Communication starts when run() is called.
     *
     * @param socket
     */
    public MessageHandler(Socket socket) {
        // Existing socket is kept, so run() skips connecting and only sets options.
        constructorSetup(socket.getRemoteSocketAddress().toString(), socket.getPort(), DEFAULT_TIMEOUT_MS);
        this.socket = socket;
    }

    /**
     * Returns true if the socket is open.
     * @return
     */
    public boolean isConnected() {
        return (socket != null) && socket.isConnected() && !socket.isClosed();
    }


    /**
     * Set up class for callbacks.
     * @param callbacks
     */
    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Allow an outputstream to be set when the callbacks are null.
     * @param outputStream
     */
    public void setOutputStream(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    /**
     * Writes the message to the output stream, if one has been set.
     * @param message
     */
    public void print(String message)
    {
        if (outputStream != null)
        {
            try
            {
                // Uses the platform default charset, unlike the UTF-8 used on the socket.
                outputStream.write(message.getBytes());
            }
            catch (Exception e)
            {
                // Write failures are ignored.
            }
        }
    }

    /**
     * connect to the server.
     */
    public void run() {
        // After a connect failure socket is non-null but unconnected, so the thread setup below is
        // skipped.
        try {
            if (socket == null) {
                socket = new Socket();
                InetSocketAddress socketAddress = new InetSocketAddress(serverAddress, port);
                socket.connect(socketAddress, connectionTimeout_ms);
            }
            // Keep the connection alive and send small packets without delay.
            socket.setKeepAlive(true);
            socket.setTcpNoDelay(true);
        }
        catch (IOException e) {
            onConnectionFailureInternal(e);
        }

        // Set up the messagehandling thread pair.
        if (socket.isConnected()) {
            setupSendThread();
            setupReceiveThread();

            // Wait for both send and receive threads to be ready, or for a failure to close the
            // socket.
            synchronized(sendThreadReady) {
                while ((!sendThreadReady.getBoolean() || !receiveThreadReady.getBoolean()) && isConnected()) {
                    try {
                        sendThreadReady.wait();
                    }
                    catch (InterruptedException e) {
                        onConnectionFailureInternal(e);
                    }
                }
            }

            // Indicate successful conection.
            if (callbacks != null && isConnected()) {
                callbacks.onConnect();
            }
        }
    }

    /**
     * Sends a message out over the socket connection.
     * @param message
     */
    public void send(String message) {
        // Checks the encoded bytes, which is what the receiver limits.
        int length = message.getBytes(UTF8).length;
        if (length > MAX_MESSAGE_SIZE) {
            throw new RuntimeException("Message length " + length + " is longer than max of " + MAX_MESSAGE_SIZE);
        }
        // Queue monitor pairs with the send thread's wait.
        synchronized (outgoingMessages) {
            outgoingMessages.add(message);
            outgoingMessages.notify();
        }
    }

    public void close() {
        // Close the socket and wake the send thread so it can exit.
        try {
            if (socket != null)
                socket.close();
            synchronized (outgoingMessages) {
                // Wakes a send thread blocked on an empty queue so it sees the closed socket and
                // exits.
                outgoingMessages.notify();
            }
        }
        catch (IOException e) {
        }
    }

    /**
     * Send thread handles writing of messages to output stream once they are in the
     * queu.
     */
    private void setupSendThread() {
        sendThread = new Thread(new Runnable() {
            @Override
            public void run() {
                DataOutputStream dos;
                try {
                    dos = new DataOutputStream(socket.getOutputStream());
                } catch (Exception e) {
                    onConnectionFailureInternal(e);
                    synchronized(sendThreadReady) {
                        sendThreadReady.notifyAll();
                    }
                    return;
                }

                // Indicate thread is ready.
                synchronized(sendThreadReady) {
                    sendThreadReady.setBoolean(true);
                    sendThreadReady.notifyAll();
                }

                // Process any messages until socket closes.
                while (socket.isConnected() && !socket.isClosed()) {
                    // Wait for next message.
                    String nextMessage = null;
                    synchronized (outgoingMessages) {
                        // Loops to ignore spurious wakeups; exits on close even if the queue is
                        // empty.
                        while (socket.isConnected() && !socket.isClosed() && outgoingMessages.isEmpty()) {
                            try {
                                outgoingMessages.wait();
                            } catch (Exception e) {
                                onConnectionFailureInternal(e);
                            }
                        }
                        // Can return null when the socket was closed while waiting; the write
                        // below is then skipped.
                        nextMessage = outgoingMessages.poll();
                    }

                    // Write message to socket.
                    if (socket.isConnected() && !socket.isClosed()) {
                        try {
                            // Write length of message, then the message.
                            byte[] bytes = nextMessage.getBytes(UTF8);
                            // Two-byte length prefix; any length above 32767 reads back negative
                            // on the receiver.
                            dos.writeShort(bytes.length);
                            dos.write(bytes);
                            dos.flush();
                        }
                        catch (IOException e) {
                            onConnectionFailureInternal(e);
                        }
                    }
                }
            }
        });
        sendThread.start();
    }

    private void setupReceiveThread() {
        receiveThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] messageBuffer = new byte[MAX_MESSAGE_SIZE];
                DataInputStream dis;
                try {
                    dis = new DataInputStream(socket.getInputStream());
                } catch (Exception e) {
                    onConnectionFailureInternal(e);
                    synchronized(sendThreadReady) {
                        sendThreadReady.notifyAll();
                    }
                    return;
                }

                // Indicate thread is ready.
                synchronized(sendThreadReady) {
                    receiveThreadReady.setBoolean(true);
                    sendThreadReady.notifyAll();
                }

                // Process any messages until socket closes.
                while (socket.isConnected() && !socket.isClosed()) {
                    // First short are the number of bytes to read. Wait for this
                    // to be available.
                    int bytesToRead = -1;
                    // A negative length keeps this loop reading further length prefixes.
                    while (socket.isConnected() && !socket.isClosed() && bytesToRead < 0) {
                        try
                        {
                            bytesToRead = dis.readShort();
                            // Check that this value is of reasonable length.
                            if (bytesToRead > MAX_MESSAGE_SIZE)
                                throw new IOException("Message too large");
                        }
                        catch (IOException e)
                        {
                            // Failure closes the socket, so the loop condition ends reading.
                            onConnectionFailureInternal(e);
                            continue;
                        }
                    }

                    // Read the message. It may require multiple reads to get all of it.
                    // Must check on each iteration that the connection is still valid.
                    int bytesRead = 0;
                    while (socket.isConnected() && !socket.isClosed() && bytesRead < bytesToRead) {
                        int bytesRemaining = bytesToRead - bytesRead;
                        try {
                            dis.readFully(messageBuffer, bytesRead, bytesRemaining);
                            bytesRead += bytesRemaining;
                        } catch (IOException e) {
                            onConnectionFailureInternal(e);
                        }
                    }

                    // Handle the message.
                    if (bytesRead == bytesToRead && bytesToRead >= 0) {
                        // Buffer is reused across frames; only the first bytesToRead bytes are
                        // decoded.
                        String newMessage = new String(messageBuffer, 0, bytesToRead, UTF8);
                        processMessageInternal(newMessage);
                    }
                }
            }
        });
        receiveThread.start();
    }

    /**
     * Join the send thread. This will block until the thread exits.
     */
    public void joinSend() throws InterruptedException {
        // Threads are created only in run(); calling before a connected run() throws
        // NullPointerException.
        sendThread.join();
    }

    /**
     * Join the receive thread. This will block until the thread exits.
     */
    public void joinReceive() throws InterruptedException {
        receiveThread.join();
    }

    private boolean processMessageInternal(String rawMessage)
    {
        if (callbacks != null)
        {
            return callbacks.processMessage(rawMessage);
        }
        else
        {
            print(rawMessage);
            return true;
        }
    }

    /**
     * Closing first wakes the send thread so both threads wind down.
     */
    private void onConnectionFailureInternal(Exception exception)
    {
        // Make sure the socket gets closed.
        close();

        if (callbacks != null)
        {
            callbacks.onConnectionFailure(exception);
        }
        else
        {
            exception.printStackTrace();
        }
    }


}
