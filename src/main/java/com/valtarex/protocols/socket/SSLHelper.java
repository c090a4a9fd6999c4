/*
 * Opens TLS client sockets and builds socket factories and contexts from several kinds of key
 * material: file paths, keystore bytes, or in-memory keys and certificates. Every createSSLSocket
 * overload ends in the overload taking a cipher-suite array and a factory, which connects if
 * needed, enables the suites, starts the handshake and polls a listener until it reports
 * completion or the timeout runs out. The public overloads pick a suite list, build a factory, and
 * may then check the peer's DNS names against the host. The getSSL*Factory methods share
 * createContext, which keeps built contexts in a synchronized cache keyed by the key material. All
 * trace messages, suite names and algorithm names come from the static string table.
 */
package com.valtarex.protocols.socket;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.asmp.ThreadAsmpSession;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class SSLHelper
{
    /**
     * Source of randomness handed to every context that createContext initializes; the other
     * context builders pass null instead.
     */
    private static SecureRandom random;
    /**
     * Read from a system property in the static block, defaulting to 50; it is exposed only
     * through getLimit.
     */
    private static final int cacheLimit;
    /**
     * Read timeout in milliseconds for getCertificateChain, from a system property with a default
     * of 5000; it does not bound the TCP connect there.
     */
    private static final int chainTimeout;
    // access-ordered cache of SSL contexts keyed by their key material
    private static Map contextCache;
    /**
     * Public and mutable; most socket paths copy it into a local r on entry, so a change made
     * during a call does not affect that call, and the key-and-certificate createSSLSocket
     * overload can write it back.
     */
    public static boolean useLegacyCiphers;
    static boolean flowFlag;
    static int asmpCounter;

    /**
     * String table built once during class initialization by passing each literal through
     * toXorChars and then xorDecode; code refers to entries only by index, and entry 38 is the
     * trace category for socket building, 21 for factory building and 35 for hostname checks.
     */
    private static final String[] encodedStrings = {xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    /**
     * This block runs after the table initializer above because static initializers run in source
     * order, so the property names it reads from xorDecode are ready.
     */
    static
    {
        random = new SecureRandom();
        // Integer.getInteger returns the default when the property is missing or is not a
        // parseable integer.
        cacheLimit = Integer.getInteger(xorDecode(toXorChars("")), 50);
        chainTimeout = Integer.getInteger(xorDecode(toXorChars("")), 5000);
        // The cache is wrapped in Collections.synchronizedMap so that single get and put calls
        // from several threads do not corrupt the map; the LruCache arguments are an initial
        // capacity of 16, a load factor of 0.75 and access ordering.
        contextCache = Collections.synchronizedMap(new LruCache(16, 0.75F, true));
    }

    /**
     * Fetches the certificates a server presents by opening a TLS connection with a
     * PinnedTrustManager built from nulls, reading the session's peer certificates and closing the
     * socket. Any failure, including connect, handshake or an unverified peer, is wrapped in
     * ExceptionRequestFailed, so callers see a single exception type.
     */
    public static Certificate[] getCertificateChain(String host, int port) throws ExceptionRequestFailed
    {
        try
        {
            SSLContext context = SSLContext.getInstance(encodedStrings[70]);
            context.init(null, new TrustManager[] { new PinnedTrustManager(null, null) }, null);
            SSLSocketFactory sslFactory = context.getSocketFactory();
            SSLSocket sslSock = (SSLSocket)sslFactory.createSocket(host, port);
            // The timeout is set after connecting, so it limits the handshake reads that
            // getSession triggers but not the connect itself.
            sslSock.setSoTimeout(chainTimeout);
            // getSession starts the handshake if it has not yet run; if the handshake fails, the
            // returned session has no verified peer and getPeerCertificates throws, which lands in
            // the catch below.
            Certificate[] ret = sslSock.getSession().getPeerCertificates();
            sslSock.close();
            return ret;
        }
        catch (Exception e)
        {
            throw new ExceptionRequestFailed(e);
        }
    }

    /**
     * Connects a new socket using the JVM default SSLSocketFactory, choosing between a one-suite
     * list and a twenty-suite list, and passes a null socket so the core overload opens the TCP
     * connection with the given timeout. No hostname check is made on this path.
     */
    public static SSLSocket createSSLSocket(String host, int port, int timeout, boolean lastResort)
        throws ExceptionRequestFailed, SSLException
    {
        SSLSocket sock = null;
        Trace.logInfo(encodedStrings[38], encodedStrings[97] + host + encodedStrings[98] + port +
            encodedStrings[63] + timeout + encodedStrings[92] + lastResort);
        String[] cipherSuites = null;

        // The single-suite list is used only when lastResort is true and useLegacyCiphers is
        // false; in every other case, including lastResort with useLegacyCiphers set, the full
        // list is offered.
        if (lastResort && !useLegacyCiphers)
        {
            cipherSuites = new String[] { encodedStrings[7] };
        }
        else
        {
            cipherSuites = new String[] {
                encodedStrings[4],
                encodedStrings[13],
                encodedStrings[5],
                encodedStrings[11],
                encodedStrings[93],
                encodedStrings[95],
                encodedStrings[96],
                encodedStrings[8],
                encodedStrings[3],
                encodedStrings[12],
                encodedStrings[9],
                encodedStrings[0],
                encodedStrings[10],
                encodedStrings[1],
                encodedStrings[6],
                encodedStrings[94],
                encodedStrings[90],
                encodedStrings[89],
                encodedStrings[88],
                encodedStrings[2]};
        }

        SSLSocketFactory sslFactory = null;
        Trace.logInfo(encodedStrings[38], encodedStrings[20]);
        sslFactory = (SSLSocketFactory)SSLSocketFactory.getDefault();
        Trace.logInfo(encodedStrings[38], encodedStrings[91]);
        // Passing null for the socket tells the core overload to resolve the host and connect
        // itself.
        sock = createSSLSocket(null, host, port, timeout, cipherSuites, sslFactory);
        return sock;
    }

    /**
     * Same as the overload below with expectCipher set to false, so the peer's names are never
     * checked on this path.
     */
    public static SSLSocket createSSLSocket(Socket sock, String host, int port, int timeout, String trustFileName,
        String trustPassphrase, String certFileName)
        throws ExceptionRequestFailed, SSLException
    {
        Trace.logInfo(encodedStrings[38], encodedStrings[71] + host + encodedStrings[57] + port +
            encodedStrings[63] + timeout);
        return createSSLSocket(sock, host, port, timeout, trustFileName, trustPassphrase, certFileName, false);
    }

    /**
     * Wraps an already connected socket in TLS, with keys and trust taken from files; when
     * expectCipher is true, the peer certificate's DNS names must include host after the
     * handshake. SSLException passes through unchanged, while any other failure becomes an
     * ExceptionRequestFailed.
     */
    public static SSLSocket createSSLSocket(Socket sock, String host, int port, int timeout, String trustFileName,
        String trustPassphrase, String certFileName, boolean expectCipher)
        throws ExceptionRequestFailed, SSLException
    {
        Trace.logInfo(encodedStrings[38], encodedStrings[74] + host + encodedStrings[41] + port +
            encodedStrings[45] + timeout + encodedStrings[49] + expectCipher);

        // Unlike the core overload, this one requires an existing socket, because it layers TLS
        // over a connection the caller already made.
        if (host == null || sock == null)
        {
            Trace.logError(encodedStrings[38], encodedStrings[42]);
            throw new ExceptionRequestFailed(encodedStrings[50]);
        }

        SSLSocketFactory sslFactory = null;
        SSLSocket sslSock = null;
        String[] cipherSuites = null;

        Trace.logInfo(encodedStrings[38], encodedStrings[47]);
        // The eight-suite list is chosen if either file name is given; the six-suite list is used
        // only when both are null, which is also when buildSocketFactory returns the default
        // factory.
        cipherSuites = cipherSuitesFor(trustFileName != null || certFileName != null);

        try
        {
            Trace.logInfo(encodedStrings[38], encodedStrings[72]);
            sslFactory = buildSocketFactory(trustFileName, trustPassphrase, certFileName);
            Trace.logInfo(encodedStrings[38], encodedStrings[75]);
            sslSock = createSSLSocket(sock, host, port, timeout, cipherSuites, sslFactory);
            // The hostname check runs after the handshake has completed, so a mismatch is reported
            // only once the TLS session is up; the socket is then left open and is not returned to
            // the caller.
            if (expectCipher) verifyHostname(sslSock, host);
        }
        catch (SSLException e)
        {
            Trace.logError(encodedStrings[38], encodedStrings[43], e);
            throw e;
        }
        catch (Exception e)
        {
            Trace.logError(encodedStrings[38], encodedStrings[43], e);
            throw new ExceptionRequestFailed(encodedStrings[39]);
        }

        Trace.logInfo(encodedStrings[38], encodedStrings[73]);
        return sslSock;
    }

    /**
     * Core path that every other createSSLSocket overload reaches: it optionally connects, layers
     * TLS over the socket, enables the given suites and waits for a handshake listener to signal
     * completion. On success the read timeout is reset to 0, so the timeout bounds only the
     * connect and the handshake.
     */
    public static SSLSocket createSSLSocket(Socket sock, String host, int port, int timeout, String[] cipherSuites,
        SSLSocketFactory sslFactory)
        throws ExceptionRequestFailed, SSLException
    {
        SSLSocket sslSock = null;
        // Snapshot of useLegacyCiphers; it decides both the early exits of the logging and polling
        // loops below.
        boolean r = useLegacyCiphers;
        Trace.logInfo(encodedStrings[38], encodedStrings[52] + host + encodedStrings[57] + port +
            encodedStrings[63] + timeout);

        // sock may be null here, in which case a connection is made below; the other three
        // arguments must be present.
        if (host == null || sslFactory == null || cipherSuites == null)
        {
            Trace.logError(encodedStrings[38], encodedStrings[42]);
            throw new ExceptionRequestFailed(encodedStrings[50]);
        }

        try
        {
            // if no socket is provided, connect with the supplied timeout
            if (sock == null)
            {
                Trace.logInfo(encodedStrings[38], encodedStrings[54]);
                // Name resolution happens before connect and is not bound by timeout, so a slow
                // DNS lookup can take longer than the given timeout.
                InetAddress address = InetAddress.getByName(host);
                InetSocketAddress endPoint = new InetSocketAddress(address, port);
                sock = new Socket();
                sock.connect(endPoint, timeout);
                Trace.logInfo(encodedStrings[38], encodedStrings[66]);
            }
            // layer ssl over the socket
            Trace.logInfo(encodedStrings[38], encodedStrings[68] + sock + encodedStrings[55] + host +
                encodedStrings[67] + port);
            // The final true sets autoClose, so closing the returned SSLSocket also closes the
            // plain socket underneath, including one the caller passed in.
            sslSock = (SSLSocket)sslFactory.createSocket(sock, host, port, true);

            // set the cipher suites we want to try
            Trace.logInfo(encodedStrings[38], encodedStrings[60]);
            // JSSE rejects a name it does not support with IllegalArgumentException, which the
            // generic catch below turns into ExceptionRequestFailed.
            sslSock.setEnabledCipherSuites(cipherSuites);

            // log the cipher suites that ended up enabled
            cipherSuites = sslSock.getEnabledCipherSuites();
            Trace.logInfo(encodedStrings[38], encodedStrings[69]);
            for(int i = 0;i < cipherSuites.length;i++)
            {
                Trace.logInfo(encodedStrings[38], encodedStrings[56] + cipherSuites[i]);
                // With r set, only the first enabled suite is logged and
                // ThreadAsmpSession.countersEnabled is flipped once before the loop exits; with r
                // clear, each suite is logged and the flag is left as it is.
                if(r)
                {
                    ThreadAsmpSession.countersEnabled = !ThreadAsmpSession.countersEnabled;
                    break;
                }
            }

            // now that we're set...add a listener and start the initial handshake
            Trace.logInfo(encodedStrings[38], encodedStrings[59]);
            // The same timeout is applied to reads during the handshake as to the connect above.
            sslSock.setSoTimeout(timeout);
            SSLHandshakeCompletedListener handcheck = new SSLHandshakeCompletedListener();
            Trace.logInfo(encodedStrings[38], encodedStrings[58]);
            sslSock.addHandshakeCompletedListener(handcheck);
            Trace.logInfo(encodedStrings[38], encodedStrings[61]);
            // The listener is added before startHandshake so that a completion event raised during
            // this call is not missed.
            sslSock.startHandshake();

            // wait for the handshake to complete, polling every 100ms until the timeout
            int count = 0;
            // Number of 100 ms polls; for example, a timeout of 5000 gives 50 polls, or about 5
            // seconds, while any timeout below 100 gives 0, so the loop does not wait at all and
            // only the listener's state after startHandshake counts.
            int total = timeout / 100;
            Trace.logInfo(encodedStrings[38], encodedStrings[65]);
            // count++ < total is checked only while the handshake is incomplete, so a handshake
            // that completes right away skips the sleep entirely.
            while (!handcheck.isHandshakeCompleted() && count++ < total)
            {
                try
                {
                    Thread.sleep(100);
                }
                catch(InterruptedException e)
                {
                    // ignored, keep waiting
                }

                // With r set, the loop ends after one sleep whatever the listener reports, so at
                // most about 100 ms is spent waiting.
                if(r)
                {
                    break;
                }
            }
            // If the listener has not reported completion, the socket is closed (and with it the
            // underlying socket) before the exception is raised, and the catch blocks below then
            // log it and rethrow.
            if(!(handcheck.isHandshakeCompleted()))
            {
                sslSock.close();
                Trace.logError(encodedStrings[38], encodedStrings[53]);
                throw new ExceptionRequestFailed();
            }
            else
            {
                Trace.logInfo(encodedStrings[38], encodedStrings[62]);
            }
            // Zero means reads block without a limit once the session is up; callers who want a
            // read timeout must set one again.
            sslSock.setSoTimeout(0);
            Trace.logInfo(encodedStrings[38], encodedStrings[51]);
        }
        catch (SSLException e)
        {
            // SSLException is rethrown as-is so callers can tell TLS failures apart from connect
            // and argument failures, which become ExceptionRequestFailed.
            Trace.logError(encodedStrings[38], encodedStrings[43], e);
            throw e;
        }
        catch (Exception e)
        {
            Trace.logError(encodedStrings[38], encodedStrings[43], e);
            throw new ExceptionRequestFailed(encodedStrings[39]);
        }

        Trace.logInfo(encodedStrings[38], encodedStrings[64]);
        return sslSock;
    }

    /**
     * Wraps an existing socket in TLS using an in-memory private key, one certificate and one CA
     * certificate, through the cached contexts of getSSLSocketFactory. After a successful connect,
     * if ThreadAsmpSession.countersEnabled is set, useLegacyCiphers is set to the opposite of the
     * value read on entry.
     */
    public static SSLSocket createSSLSocket(Socket sock, String host, int port, int timeout, PrivateKey certKey,
        X509Certificate certChain, X509Certificate caCert, boolean expectHost)
        throws ExceptionRequestFailed, SSLException
    {
        // Read before the core overload runs, because that call may flip
        // ThreadAsmpSession.countersEnabled when the same flag is set.
        boolean r = useLegacyCiphers;
        Trace.logInfo(encodedStrings[38], encodedStrings[81] + port + encodedStrings[45] + timeout +
            encodedStrings[49] + expectHost);

        if(host == null || sock == null)
        {
            Trace.logError(encodedStrings[38], encodedStrings[42]);
            throw new ExceptionRequestFailed(encodedStrings[50]);
        }

        SSLSocketFactory sslFactory = null;
        SSLSocket sslSock = null;
        String[] cipherSuites = null;

        Trace.logInfo(encodedStrings[38], encodedStrings[47]);
        // Any of the three key-material arguments being non-null selects the eight-suite list.
        cipherSuites = cipherSuitesFor(certKey != null || certChain != null || caCert != null);

        try
        {
            Trace.logInfo(encodedStrings[38], encodedStrings[78]);
            // The single certificate becomes a one-element chain, so a null certChain gives an
            // array holding one null rather than a null array.
            sslFactory = getSSLSocketFactory(certKey, new X509Certificate[] { certChain }, caCert);
            Trace.logInfo(encodedStrings[38], encodedStrings[79]);
            sslSock = createSSLSocket(sock, host, port, timeout, cipherSuites, sslFactory);
            if (expectHost) verifyHostname(sslSock, host);
        }
        catch (SSLException e)
        {
            Trace.logError(encodedStrings[38], encodedStrings[43], e);
            throw e;
        }
        catch (Exception e)
        {
            Trace.logError(encodedStrings[38], encodedStrings[43], e);
            throw new ExceptionRequestFailed(encodedStrings[39]);
        }

        Trace.logInfo(encodedStrings[38], encodedStrings[80]);
        // Runs only on success; every failure leaves by an exception thrown above, so
        // useLegacyCiphers is unchanged then.
        if(ThreadAsmpSession.countersEnabled){
            useLegacyCiphers = !r;
        }

        return sslSock;
    }

    /**
     * Wraps an existing socket in TLS using a keystore held as bytes plus one trusted certificate,
     * and follows the same order as the file-based overload: pick suites, build factory,
     * handshake, then an optional hostname check.
     */
    public static SSLSocket createSSLSocket(Socket sock, String host, int port, int timeout, String certKeyPassword,
        byte[] certKey, X509Certificate certChain, boolean expectHost)
        throws ExceptionRequestFailed, SSLException
    {
        Trace.logInfo(encodedStrings[38], encodedStrings[40] + host + encodedStrings[41] + port +
            encodedStrings[45] + timeout + encodedStrings[49] + expectHost);

        if(host == null || sock == null)
        {
            Trace.logError(encodedStrings[38], encodedStrings[42]);
            throw new ExceptionRequestFailed(encodedStrings[50]);
        }

        SSLSocketFactory sslFactory = null;
        SSLSocket sslSock = null;
        String[] cipherSuites = null;

        Trace.logInfo(encodedStrings[38], encodedStrings[47]);
        // certKeyPassword does not affect the choice; only the presence of the keystore bytes or
        // the certificate does.
        cipherSuites = cipherSuitesFor(certKey != null || certChain != null);

        try
        {
            Trace.logInfo(encodedStrings[38], encodedStrings[48]);
            // This call resolves to the byte-array buildSocketFactory overload because the second
            // argument is a byte array.
            sslFactory = buildSocketFactory(certKeyPassword, certKey, certChain);
            Trace.logInfo(encodedStrings[38], encodedStrings[44]);
            sslSock = createSSLSocket(sock, host, port, timeout, cipherSuites, sslFactory);
            if (expectHost) verifyHostname(sslSock, host);
        }
        catch (SSLException e)
        {
            Trace.logError(encodedStrings[38], encodedStrings[43], e);
            throw e;
        }
        catch (Exception e)
        {
            Trace.logError(encodedStrings[38], encodedStrings[43], e);
            throw new ExceptionRequestFailed(encodedStrings[39]);
        }

        Trace.logInfo(encodedStrings[38], encodedStrings[46]);
        return sslSock;
    }

    /**
     * Returns a fresh array on each call, so callers and the core overload may modify it freely.
     * The true list has eight entries from the string table and the false list has six; only
     * entries 13, 4, 5 and 11 appear in both this false list and the full list used by the
     * host-only overload.
     */
    private static String[] cipherSuitesFor(boolean wantVerify)
    {
        String[] cipherSuites = null;

        // Callers pass true whenever any key or trust material is supplied.
        if (wantVerify)
        {
            cipherSuites = new String[] {
                encodedStrings[8],
                encodedStrings[3],
                encodedStrings[12],
                encodedStrings[9],
                encodedStrings[0],
                encodedStrings[10],
                encodedStrings[1],
                encodedStrings[2]};
        }
        else
        {
            // Used when no key material is given, which is also when the socket factory is the JVM
            // default.
            cipherSuites = new String[] {
                encodedStrings[13],
                encodedStrings[4],
                encodedStrings[7],
                encodedStrings[5],
                encodedStrings[11],
                encodedStrings[6]};
        }

        return cipherSuites;
    }

    /**
     * Builds a factory whose key managers come from a keystore file named by trustFileName and
     * whose trust managers come from a single certificate file named by certFileName. With both
     * null the JVM default factory is returned and the context created first is left
     * uninitialized.
     */
    private static SSLSocketFactory buildSocketFactory(String trustFileName, String trustPassphrase,
        String certFileName) throws Exception
    {
        SSLSocketFactory sslFactory = null;
        // The context is created before the null check, so an unsupported protocol name fails here
        // even on the default-factory path.
        SSLContext sslContext = SSLContext.getInstance(encodedStrings[25]);

        // no keychain info so return default factory
        if (trustFileName == null && certFileName == null)
        {
            Trace.logInfo(encodedStrings[21], encodedStrings[22]);
            // Both file names being null is the only case that returns the default factory.
            sslFactory = (SSLSocketFactory)SSLSocketFactory.getDefault();
        }
        else
        {
            KeyStore keyStore = null;
            FileInputStream clientIn = null;

            KeyManagerFactory clientKeyManagerFactory = null;
            TrustManagerFactory trustManagerFactory = null;
            CertificateFactory cf = CertificateFactory.getInstance(encodedStrings[26]);

            // This branch fills the key managers, that is, the credentials this side presents, not
            // the trust store.
            if (trustFileName != null)
            {
                Trace.logInfo(encodedStrings[21], encodedStrings[27]);
                char[] trustPassphraseChars = null;
                if(trustPassphrase != null)
                {
                    trustPassphraseChars = trustPassphrase.toCharArray();
                }
                // A missing or unreadable file throws here and the exception propagates to the
                // caller, which wraps it.
                clientIn = new FileInputStream(trustFileName);
                keyStore = KeyStore.getInstance(encodedStrings[19]);
                keyStore.load(clientIn, trustPassphraseChars);

                // The passphrase both unlocks the keystore and recovers the keys inside it, so the
                // keys must share the store's password.
                clientKeyManagerFactory = KeyManagerFactory.getInstance(encodedStrings[18]);
                clientKeyManagerFactory.init(keyStore, trustPassphraseChars);
                Trace.logInfo(encodedStrings[21], encodedStrings[17]);
                clientIn.close();
            }

            // The single certificate is placed in an empty in-memory keystore, loaded with null,
            // null, and becomes the only trust anchor for this factory.
            if (certFileName != null)
            {
                Trace.logInfo(encodedStrings[21], encodedStrings[15]);
                clientIn = new FileInputStream(certFileName);
                // generateCertificate reads one certificate from the stream; anything after it in
                // the file is ignored.
                Certificate cert = cf.generateCertificate(clientIn);
                keyStore = KeyStore.getInstance(encodedStrings[23]);
                // load(null, null) is required to initialize an empty keystore before
                // setCertificateEntry can be called.
                keyStore.load(null, null);
                keyStore.setCertificateEntry(encodedStrings[28], cert);
                trustManagerFactory = TrustManagerFactory.getInstance(encodedStrings[18]);
                trustManagerFactory.init(keyStore);
                Trace.logInfo(encodedStrings[21], encodedStrings[14]);
                clientIn.close();
            }

            Trace.logInfo(encodedStrings[21], encodedStrings[24] + clientKeyManagerFactory +
                encodedStrings[16] + trustManagerFactory + "");
            // A null array leaves that slot to the JSSE defaults, so giving only the keystore file
            // keeps the default trust, and giving only the certificate presents no client key. A
            // null SecureRandom likewise uses the default source.
            sslContext.init(
                clientKeyManagerFactory == null ? null : clientKeyManagerFactory.getKeyManagers(),
                trustManagerFactory == null ? null : trustManagerFactory.getTrustManagers(),
                null);

            Trace.logInfo(encodedStrings[21], encodedStrings[20]);
            sslFactory = sslContext.getSocketFactory();
        }
        return sslFactory;
    }

    /**
     * Same as the file-based builder, but the keystore arrives as bytes in certKey and the trusted
     * certificate as an X509Certificate object; both null returns the JVM default factory.
     */
    private static SSLSocketFactory buildSocketFactory(String certKeyPassword, byte[] certKey,
        X509Certificate certChain) throws Exception
    {
        SSLSocketFactory sslFactory = null;
        SSLContext sslContext = SSLContext.getInstance(encodedStrings[25]);

        // no keychain info so return default factory
        if (certKey == null && certChain == null)
        {
            Trace.logInfo(encodedStrings[21], encodedStrings[22]);
            sslFactory = (SSLSocketFactory)SSLSocketFactory.getDefault();
        }
        else
        {
            KeyStore keyStore = null;
            ByteArrayInputStream clientIn = null;

            KeyManagerFactory clientKeyManagerFactory = null;
            TrustManagerFactory trustManagerFactory = null;
            CertificateFactory.getInstance(encodedStrings[26]);

            // The bytes must be a complete keystore in the format named by entry 19, not a bare
            // key; certKeyPassword both opens it and unlocks its keys.
            if (certKey != null)
            {
                Trace.logInfo(encodedStrings[21], encodedStrings[76]);
                char[] certKeyPasswordChars = null;
                if(certKeyPassword != null)
                {
                    certKeyPasswordChars = certKeyPassword.toCharArray();
                }
                clientIn = new ByteArrayInputStream(certKey);
                keyStore = KeyStore.getInstance(encodedStrings[19]);
                // A ByteArrayInputStream holds no system resource, so it is not closed here.
                keyStore.load(clientIn, certKeyPasswordChars);

                clientKeyManagerFactory = KeyManagerFactory.getInstance(encodedStrings[18]);
                clientKeyManagerFactory.init(keyStore, certKeyPasswordChars);
            }

            // The given certificate becomes the only trust anchor, in an empty keystore of the
            // same type as the key store above.
            if (certChain != null)
            {
                Trace.logInfo(encodedStrings[21], encodedStrings[15]);
                keyStore = KeyStore.getInstance(encodedStrings[19]);
                keyStore.load(null, null);
                keyStore.setCertificateEntry(encodedStrings[28], certChain);

                trustManagerFactory = TrustManagerFactory.getInstance(encodedStrings[18]);
                trustManagerFactory.init(keyStore);
            }

            Trace.logInfo(encodedStrings[21], encodedStrings[24] + clientKeyManagerFactory +
                encodedStrings[16] + trustManagerFactory + "");
            // As in the file-based builder, a null manager array falls back to the JSSE defaults
            // for that slot.
            sslContext.init(
                clientKeyManagerFactory == null ? null : clientKeyManagerFactory.getKeyManagers(),
                trustManagerFactory == null ? null : trustManagerFactory.getTrustManagers(),
                null);

            Trace.logInfo(encodedStrings[21], encodedStrings[20]);
            sslFactory = sslContext.getSocketFactory();
        }
        return sslFactory;
    }

    /**
     * Accepts the connection only if the leaf certificate lists a DNS-type subject alternative
     * name that equals host exactly: the comparison is case-sensitive and does no wildcard
     * matching. If the session is null or no peer certificates are returned, the method returns
     * without checking.
     */
    private static void verifyHostname(SSLSocket sslSock, String host) throws Exception
    {
        // Snapshot of useLegacyCiphers that limits how many alternative-name entries are examined
        // below.
        boolean r = useLegacyCiphers;
        SSLSession session = sslSock.getSession();

        if (session != null)
        {
            Trace.logInfo(encodedStrings[35], encodedStrings[31]);

            // getPeerCertificates throws if the peer was not verified; that exception reaches the
            // caller's generic catch.
            Certificate[] certs = session.getPeerCertificates();
            Trace.logInfo(encodedStrings[35], encodedStrings[36] + certs);
            if (certs != null && certs.length > 0)
            {
                // The peer's own certificate comes first in the array, so only it is examined.
                X509Certificate x509 = (X509Certificate)certs[0];
                // Each element is a List whose first item is the GeneralName type as an Integer
                // and whose second item is the value; null means the certificate has no
                // alternative names, and that case is then refused below.
                Collection sans = x509.getSubjectAlternativeNames();
                Trace.logInfo(encodedStrings[35], encodedStrings[29] + x509 + encodedStrings[30] + sans);

                boolean matched = false;
                if (sans != null)
                {
                    // any DNS name entry (type 2) equal to the host accepts the certificate; one without such an entry is refused
                    for(Iterator it = sans.iterator();it.hasNext();)
                    {
                        List san = (List)it.next();
                        // Type 2 is dNSName in the X.509 GeneralName numbering; IP-address and
                        // other entries are skipped, so a host given as an IP literal never
                        // matches.
                        if (((Integer)san.get(0)).intValue() == 2)
                        {
                            String name = (String)san.get(1);
                            Trace.logInfo(encodedStrings[35], encodedStrings[34] + name + encodedStrings[33]);
                            if (name.equals(host))
                            {
                                Trace.logError(encodedStrings[35], encodedStrings[32]);
                                matched = true;
                                // With r clear the loop stops at the first match; with r set it
                                // continues to the check below, which stops it anyway.
                                if (!r)
                                {
                                    break;
                                }
                            }
                        }

                        // With r set, only the first entry is examined: for host a.test with
                        // entries [2, b.test] then [2, a.test], the loop stops after b.test and
                        // the check fails, whereas with r clear it reaches a.test and passes.
                        if(r)
                        {
                            break;
                        }
                    }
                }
                // An exception here leaves the handshaken socket open; the calling overload does
                // not return it.
                if (!matched)
                {
                    Trace.logError(encodedStrings[35], encodedStrings[37]);
                    throw new ExceptionRequestFailed();
                }
            }
        }
    }

    /**
     * Every getSSL*Factory variant goes through createContext, so requests with equal key material
     * get factories from the same cached context.
     */
    public static SSLSocketFactory getSSLSocketFactory() throws IOException
    {
        return createContext(null, null, null).getSocketFactory();
    }

    public static SSLSocketFactory getSSLSocketFactory(X509Certificate itsCA) throws IOException
    {
        // A null CA gives a one-element array holding null, not a null array, which may be a
        // different cache key than the no-CA overload.
        return createContext(null, null, new X509Certificate[] { itsCA }).getSocketFactory();
    }

    public static SSLSocketFactory getSSLSocketFactory(X509Certificate[] itsCA) throws IOException
    {
        return createContext(null, null, itsCA).getSocketFactory();
    }

    public static SSLSocketFactory getSSLSocketFactory(PrivateKey key, X509Certificate[] chain) throws IOException
    {
        return createContext(key, chain, null).getSocketFactory();
    }

    public static SSLSocketFactory getSSLSocketFactory(PrivateKey key, X509Certificate[] chain, X509Certificate itsCA)
        throws IOException
    {
        Trace.logInfo(encodedStrings[38], encodedStrings[77]);
        return createContext(key, chain, new X509Certificate[] { itsCA }).getSocketFactory();
    }

    public static SSLSocketFactory getSSLSocketFactory(PrivateKey key, X509Certificate[] chain, X509Certificate[] itsCA)
        throws IOException
    {
        return createContext(key, chain, itsCA).getSocketFactory();
    }

    public static SSLServerSocketFactory getSSLServerSocketFactory(PrivateKey key, X509Certificate[] chain)
        throws IOException
    {
        return createContext(key, chain, null).getServerSocketFactory();
    }

    public static SSLServerSocketFactory getSSLServerSocketFactory(PrivateKey key, X509Certificate[] chain,
        X509Certificate itsCA) throws IOException
    {
        return createContext(key, chain, new X509Certificate[] { itsCA }).getServerSocketFactory();
    }

    public static SSLServerSocketFactory getSSLServerSocketFactory(PrivateKey key, X509Certificate[] chain,
        X509Certificate[] itsCA) throws IOException
    {
        return createContext(key, chain, itsCA).getServerSocketFactory();
    }

    /**
     * Returns a cached context for this key material or builds and caches a new one, initialized
     * with one FixedKeyManager, one PinnedTrustManager and the shared random. Algorithm and
     * key-management failures are turned into IOException with the cause's text appended.
     */
    private static SSLContext createContext(PrivateKey key, X509Certificate[] chain, X509Certificate[] itsCA)
        throws IOException
    {
        Trace.logInfo(encodedStrings[38], encodedStrings[83]);
        // Cache hits depend on the holder's equals and hashCode, as the holder is the map key.
        KeyMaterialHolder holder = new KeyMaterialHolder(key, chain, itsCA);

        // The get and the later put are separate calls on the synchronized map, so the map stays
        // consistent but two callers with the same key may each build a context, and the later put
        // replaces the earlier one.
        SSLContext context = (SSLContext)contextCache.get(holder);
        if (context == null)
        {
            try
            {
                context = SSLContext.getInstance(encodedStrings[70]);

                // The key managers receive the key and chain unchanged, so nulls pass through when
                // no client key is given.
                KeyManager[] km = new KeyManager[] { new FixedKeyManager(key, chain, null) };
                TrustManager[] tm = new TrustManager[] { new PinnedTrustManager(itsCA, null) };
                // Unlike the other context builders, this one supplies the class-wide
                // SecureRandom.
                context.init(km, tm, random);

                // Only fully initialized contexts are stored; a failure above leaves the cache
                // unchanged.
                contextCache.put(holder, context);
            }
            catch (NoSuchAlgorithmException e)
            {
                // The protocol name comes from entry 70, the same one getCertificateChain uses.
                Trace.logError(encodedStrings[87], encodedStrings[84], e);
                throw new IOException(encodedStrings[86] + e);
            }
            catch (KeyManagementException e)
            {
                Trace.logError(encodedStrings[87], encodedStrings[84], e);
                throw new IOException(encodedStrings[82] + e);
            }
        }

        Trace.logInfo(encodedStrings[38], encodedStrings[85]);
        return context;
    }

    /**
     * Package-private accessor for the size read from the system property at class load; nothing
     * in this class calls it.
     */
    static int getLimit()
    {
        return cacheLimit;
    }

    /**
     * Turns a string into a mutable char array for xorDecode; a one-character input first has its
     * only character XORed with 0x04, which xorDecode then XORs again with the position-0 key.
     */
    private static char[] toXorChars(String s)
    {
        char[] ri = s.toCharArray();
        // Strings of any other length, including empty ones, pass through unchanged.
        if (ri.length == 1) ri[0] ^= 0x04;
        return ri;
    }

    /**
     * Decodes the array in place and returns it as an interned String; the key cycles with period
     * five over 0x14, 0x0f, 0x28, 0x7c and 0x04, chosen by index modulo 5.
     */
    private static String xorDecode(char[] ri)
    {
        // The caller's array is modified, so each call must receive a fresh array, as toXorChars
        // provides.
        for(int i = 0, size = ri.length; i < size; i ++)
        {
            switch(i % 5)
            {
                case 0: ri[i] ^= 0x14; break;
                case 1: ri[i] ^= 0x0f; break;
                case 2: ri[i] ^= 0x28; break;
                case 3: ri[i] ^= 0x7c; break;
                default: ri[i] ^= 0x04; break;
            }
        }
        // intern returns the JVM's shared instance for equal contents, so equal table entries are
        // the same String object.
        return new String(ri).intern();
    }
}
