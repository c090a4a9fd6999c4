/*
 * Opens sockets to the host in a set of credentials. In debug mode it uses plain TCP on port 80;
 * otherwise it uses TLS on port 3502, built from the client key, certificate chain and trusted
 * certificates. A single static instance starts a low-priority background thread when the class
 * loads. That thread takes credentials off a blocking queue and keeps connected sockets in a
 * bounded cache keyed by those credentials. createSocket bypasses the cache and queue entirely.
 */
package com.valtarex.protocols.asxr;

import com.valtarex.lib.util.BlockingQueue;
import com.valtarex.protocols.socket.SSLHelper;

import java.io.IOException;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

class AsxrSocketFactory implements Runnable {

    /**
     * Read once at class load from a system property, defaulting to 10.
     */
    final static int MAX_PRECONNECTIONS = Integer.getInteger("AsxrSocketFactory.MAX_PRECONNECTIONS", 10)
            .intValue();

    private final static boolean DEBUG = Boolean.getBoolean("AsxrSocketFactory.DEBUG");

    private LinkedHashMap m_socketCache = new LinkedHashMap() {

        // Runs after each put. Once the size exceeds the limit, the oldest inserted entry is
        // dropped, so with the default of 10 the eleventh distinct key evicts the first.
        protected boolean removeEldestEntry(Map.Entry e) {

            if (size() > MAX_PRECONNECTIONS) {
                return true;
            }

            return false;
        }
    };

    static Socket createSocket(AsxrCredentials creds) throws IOException {

        Socket socket = null;

        if (DEBUG) {
            socket = new Socket(creds.getHost(), 80);
        } else {
            SSLSocketFactory sslFactory =
                    SSLHelper.getSSLSocketFactory(creds.getClientKey(),
                            creds.getClientCertificateChain(), creds.getTrustedCertificates());

            // No handshake is started here, unlike the background path.
            socket = sslFactory.createSocket(creds.getHost(), 3502);
        }
        return socket;
    }

    // Preconnection is not used; this does nothing.
    static void precreateSocket(AsxrCredentials credentials) {

    }

    private AsxrSocketFactory() {

        Thread preconnectionThread = new Thread(this, "AsxrSocketFactory:Preconnection");
        preconnectionThread.setPriority(Thread.MIN_PRIORITY);
        preconnectionThread.start();
    }

    public void run() {

        while (true) {
            try {
                while (true) {
                    AsxrCredentials credentials = (AsxrCredentials) m_queue.remove();

                    Socket socket;

                    // A null entry is skipped, and the thread waits for the next one.
                    if (credentials == null) {
                        continue;
                    }

                    synchronized (m_socketCache) {
                        socket = (Socket) m_socketCache.remove(credentials);

                        if (socket != null) {
                            // Removing and then re-putting a live socket moves it to the newest
                            // insertion position, so it is evicted last.
                            if (socket.isBound() && !socket.isClosed() && socket.isConnected()) {
                                m_socketCache.put(credentials, socket);
                                continue;
                            }
                        }
                    }

                    if (DEBUG) {
                        socket = new Socket(credentials.getHost(), 80);
                    } else {
                        SSLSocketFactory sslFactory =

                        SSLHelper.getSSLSocketFactory(credentials.getClientKey(),
                                credentials.getClientCertificateChain(), credentials.getTrustedCertificates());

                        // The handshake is done eagerly so that a cached socket is ready to use.
                        socket = sslFactory.createSocket(credentials.getHost(), 3502);
                        ((SSLSocket) socket).startHandshake();
                    }

                    synchronized (m_socketCache) {
                        m_socketCache.put(credentials, socket);
                    }
                }
            } catch (InterruptedException e) {
                // After either exception the outer loop re-enters the inner one, so the thread
                // keeps serving; only the failing request is lost.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creating the instance during class initialization starts the background thread.
     */
    private static AsxrSocketFactory m_instance = new AsxrSocketFactory();

    private BlockingQueue m_queue = new BlockingQueue();
}
