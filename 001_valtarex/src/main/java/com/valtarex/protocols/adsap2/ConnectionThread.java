package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionNotSupported;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.socket.SSLHelper;

import java.io.IOException;
import java.net.Socket;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * This class deals with a remote connection, handling ADSAPv2 communication
 * and SSL session setup.
 * 
 */
class ConnectionThread implements Runnable
{
    private Socket socket;
    private SSLSocket sslSocket;
    private Thread thread;
    private long lastActivityTime;
    final Adsap2Server server;

    /**
     * Creates a new ConnectionThread object which operates on an existing
     * connected socket and registers it with the server.
     * 
     * @param server server that this connection will communicate with
     * 
     * @param connectionSocket connected socket to operate on
     */
    public ConnectionThread(Adsap2Server server, Socket connectionSocket)
    {
        this.server = server;
        sslSocket = null;
        socket = null;
        thread = null;
        lastActivityTime = System.currentTimeMillis();
        socket = connectionSocket;
        server.addConnection(this);
        startConnectionThread();
    }

    /**
     * Used to query the time that the connection has last receied a request
     * 
     * @return the last activity time in milliseconds
     */
    public synchronized long getLastActivityTime()
    {
        return lastActivityTime;
    }

    /**
     * Little helper function for properly updating the last activity time by
     * using the synchronized keyword, seeing as how performing concurrent
     * accesses on it could be kind of bad.
     */
    private synchronized void updateActivityTime()
    {
        lastActivityTime = System.currentTimeMillis();
    }

    /**
     * Spawns a new thread running this connection, unless one has already
     * been started.
     */
    private void startConnectionThread()
    {
        if (thread != null)
        {
            Trace.logError(strings[1], strings[0]);
            return;
        }
        thread = new Thread(this, strings[2] + socket.getInetAddress().getHostAddress() + "" + socket.getPort() + "");
        thread.start();
    }

    /**
     * Terminates the thread spawned by this class, closes the connection if
     * a socket still happens to be open and unregisters it from the server.
     */
    public void stopConnection()
    {
        if (thread == null)
        {
            Trace.logInfo(strings[46], strings[41]);
            return;
        }
        Thread refToThread = thread;
        thread = null;
        if (refToThread != null)
        {
            refToThread.interrupt();
        }
        if (sslSocket != null)
        {
            try
            {
                sslSocket.close();
            }
            catch (IOException e)
            {
                Trace.logError(strings[45], strings[42], e);
            }
        }
        else if (socket != null)
        {
            try
            {
                socket.close();
            }
            catch (IOException e)
            {
                Trace.logError(strings[43], strings[44], e);
            }
        }
        sslSocket = null;
        socket = null;
        server.removeConnection(this);
    }

    /**
     * Used to establish the SSL connection and start up the fundamental ADSAPv2
     * operations between the client and server, plus shuffle around messages
     * containing requests and responses.
     */
    @Override
    public void run()
    {
        int loopIteration = 0;
        Adsap2Session session = null;
        int keyLength = 0;
        int keyLength2 = 0;

        // Take care of SSL setup if and only if this thread hasn't been called
        // to be stopped.
        if (thread == Thread.currentThread())
        {
            // Perform preparations for SSL session setup, determine which
            // server key can be used by considering its key length and the key
            // length of the client's certificate
            String clientIpAddress = socket.getInetAddress().getHostAddress();
            X509Certificate[] X509Certificates = null;
            X509Certificates = server.requestHandler.getCertificates(clientIpAddress);
            RSAPublicKey clientRSAKey = (RSAPublicKey) X509Certificates[0].getPublicKey();
            RSAPublicKey serverRSAKey = null;
            try
            {
                keyLength = clientRSAKey.getModulus().bitLength();
            }
            catch (Exception e)
            {
                // Assume 1024 bits if the key length cannot be determined.
                keyLength = 1024;
            }

            // Read the protocol setting from a system property; its first
            // character selects the protocols enabled on the SSL socket
            Adsap2Server.setSystemPropertyValue(System.getProperty(strings[11], "").toString());
            char maskingValue = Adsap2Server.getSystemPropertyValue().length() > 0 ? Adsap2Server.getSystemPropertyValue().charAt(0) : 0;
            Trace.logInfo(strings[4], strings[6] + Adsap2Server.getSystemPropertyValue());
            for (loopIteration = 0; loopIteration < Adsap2Server.getPrivateKeys(server).size(); ++loopIteration)
            {
                try
                {
                    try
                    {
                        serverRSAKey = (RSAPublicKey) ((X509Certificate[]) Adsap2Server.getCertificateChains(server).get(loopIteration))[0].getPublicKey();
                        keyLength2 = serverRSAKey.getModulus().bitLength();
                    }
                    catch (Exception e)
                    {
                        // Assume 1024 bits if the key length cannot be
                        // determined.
                        keyLength2 = 1024;
                    }
                    // A 2048 bit client key requires a 2048 bit server key
                    if (!(keyLength == 2048) || (keyLength2 == 2048))
                    {
                        SSLSocketFactory factory = SSLHelper.getSSLSocketFactory((PrivateKey) Adsap2Server.getPrivateKeys(server).get(loopIteration),
                                (X509Certificate[]) Adsap2Server.getCertificateChains(server).get(loopIteration), X509Certificates);
                        sslSocket = (SSLSocket) factory.createSocket(socket, clientIpAddress, socket.getPort(), true);
                        switch (maskingValue)
                        {
                            case '0':
                                sslSocket.setEnabledProtocols(new String[] { strings[10],
                                        strings[27], strings[32] });
                                break;
                            case '1':
                                sslSocket.setEnabledProtocols(new String[] { strings[31],
                                        strings[38] });
                                break;
                            case '2':
                                sslSocket
                                        .setEnabledProtocols(new String[] {
                                                strings[22],
                                                strings[23], strings[15],
                                                strings[39] });
                                break;
                            case '3':
                                break;
                            case '4':
                                sslSocket.setEnabledProtocols(new String[] {
                                        strings[14], strings[29],
                                        strings[20], strings[7] });
                                break;
                            case '5':
                                sslSocket.setEnabledProtocols(new String[] { strings[24],
                                        strings[8], strings[40] });
                                break;
                            case '6':
                                break;
                            default:
                                sslSocket.setEnabledProtocols(new String[] { strings[12],
                                        strings[33], strings[36] });
                                break;
                        }
                        break;
                    }
                }
                catch (IOException e)
                {
                    Trace.logError(strings[9], strings[21] + loopIteration, e);
                }
            }

            // If SSL connection was unable to be setup then close the
            // connection.
            if (sslSocket == null)
            {
                Trace.logError(strings[5], strings[19]);
                stopConnection();
                return;
            }
            socket = null;

            // Set the enabled cipher suites and set up other miscellaneous
            // settings for SSL connections to operate correctly.
            sslSocket.setEnabledCipherSuites(Adsap2Server.getCiphers(server));
            sslSocket.setEnableSessionCreation(true);
            sslSocket.setNeedClientAuth(true);
            sslSocket.setUseClientMode(false);

            // Create a new ADSAPv2 session on the newly minted SSL socket and
            // perform start up tasks to get it to the ready to receive requests
            // stage
            try
            {
                Trace.logInfo(strings[13], strings[25]);
                session = new Adsap2Session(sslSocket);
                session.startSession();
            }
            catch (Exception e)
            {
                Trace.logError(strings[3], strings[35], e);
                stopConnection();
                return;
            }
        }
        updateActivityTime();

        // Main loop to take in client requests and process them until either a
        // communication exception occurs or it gets shut off by an external
        // thread
        while (thread == Thread.currentThread())
        {
            Trace.logInfo(strings[26], strings[30]);
            try
            {
                session.processRequest(server.requestHandler);
                updateActivityTime();
            }
            catch (ExceptionRequestFailed eRequestFailed)
            {
                Trace.logError(strings[34], strings[17], eRequestFailed);
                stopConnection();
                break;
            }
            catch (ExceptionNotSupported eNotSupported)
            {
                Trace.logError(strings[28], strings[16], eNotSupported);
                stopConnection();
                break;
            }
            catch (IOException e)
            {
                Trace.logError(strings[18], strings[37], e);
                stopConnection();
                break;
            }
        }
    }

    private static char[] xorToChars(String source)
    {
        char[] theChars = source.toCharArray();
        if (theChars.length < 2)
            theChars[0] ^= 114;
        return theChars;
    }

    private static String xorToString(char[] source)
    {
        int length = source.length;
        char[] theChars = source;
        for (int iter = 0; iter < length; iter++)
        {
            theChars[iter] = (char) (theChars[iter] ^ (iter % 5 == 0 ? '\166' : (iter % 5 == 1 ? '\076' : (iter % 5 == 2 ? '\177' : (iter % 5 == 3 ? '\015' : '\162')))));
        }
        return new String(theChars).intern();
    }

    private static final String strings[] = { xorToString(xorToChars("")),
            xorToString(xorToChars("")), xorToString(xorToChars("")),
            xorToString(xorToChars("")), xorToString(xorToChars("")),
            xorToString(xorToChars("")), xorToString(xorToChars("")),
            xorToString(xorToChars("")), xorToString(xorToChars("")),
            xorToString(xorToChars("")), xorToString(xorToChars("")),
            xorToString(xorToChars("")), xorToString(xorToChars("")),
            xorToString(xorToChars("")), xorToString(xorToChars("")),
            xorToString(xorToChars("")), xorToString(xorToChars("")),
            xorToString(xorToChars("")), xorToString(xorToChars("")),
            xorToString(xorToChars("")), xorToString(xorToChars("")),
            xorToString(xorToChars("")), xorToString(xorToChars("")),
            xorToString(xorToChars("")), xorToString(xorToChars("")),
            xorToString(xorToChars("")), xorToString(xorToChars("")),
            xorToString(xorToChars("")), xorToString(xorToChars("")),
            xorToString(xorToChars("")), xorToString(xorToChars("")),
            xorToString(xorToChars("")), xorToString(xorToChars("")),
            xorToString(xorToChars("")), xorToString(xorToChars("")),
            xorToString(xorToChars("")), xorToString(xorToChars("")),
            xorToString(xorToChars("")), xorToString(xorToChars("")),
            xorToString(xorToChars("")), xorToString(xorToChars("")),
            xorToString(xorToChars("")), xorToString(xorToChars("")),
            xorToString(xorToChars("")), xorToString(xorToChars("")),
            xorToString(xorToChars("")), xorToString(xorToChars("")), };

}
