/*
 * Starts the stand-ins for the app's outside servers on this machine: the console on
 * ws://127.0.0.1:<free port>, and the location and activation servers behind one HTTPS server on
 * port 443 of the address the hosts file gives their names (127.0.0.1), which hands each request
 * on by its Host name. The JVM reaches them by the app's own URLs through
 * -Djdk.net.hosts.file=stubs/servers/hosts, and trusts them through
 * -Djavax.net.ssl.trustStore=stubs/servers/stubs.p12 -Djavax.net.ssl.trustStorePassword=changeit;
 * that key store also holds the servers' key.
 */
package com.fentevik.stubs;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Collections;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class Stubs {
    public static final int HTTPS_PORT = 443;

    public static ConsoleServer console;
    public static LocationServer location;
    public static ActivationCodeServer activation;
    private static MockWebServer https;

    private Stubs() {
    }

    /** Starts all three once; later calls return at once. */
    public static synchronized void startAll() throws Exception {
        if (https != null)
            return;
        console = new ConsoleServer();
        console.start();
        location = new LocationServer(console.port());
        activation = new ActivationCodeServer();
        MockWebServer server = new MockWebServer();
        server.useHttps(sslContext().getSocketFactory(), false);
        // HTTP/1.1 keeps the Host header (HTTP/2 names the host in :authority).
        server.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                String host = String.valueOf(request.getHeader("Host")).replaceFirst(":443$", "");
                if (host.equals(LocationServer.HOST))
                    return location.dispatch(request);
                if (host.equals(ActivationCodeServer.HOST))
                    return activation.dispatch(request);
                return new MockResponse().setResponseCode(421);
            }
        });
        try {
            // on the address the hosts file gives the app's host names
            server.start(InetAddress.getByName(LocationServer.HOST), HTTPS_PORT);
        } catch (IOException e) {
            // e.g. 443 taken by the stand-ins of another Robolectric sandbox that was not stopped
            console.shutdown();
            throw e;
        }
        https = server;
    }

    public static synchronized void stopAll() throws IOException {
        if (https == null)
            return;
        https.shutdown();
        console.shutdown();
        https = null;
    }

    /** The servers' TLS context, from the key store the JVM trusts. */
    static SSLContext sslContext() throws IOException, GeneralSecurityException {
        String file = System.getProperty("javax.net.ssl.trustStore");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        if (file == null)
            throw new IllegalStateException("set -Djavax.net.ssl.trustStore=<repository>/stubs/servers/stubs.p12");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }
}
