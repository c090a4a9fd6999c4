/*
 * Tests the SSL helpers with real RSA keys and self-signed certificates that keytool generates
 * once before the tests and keeps in static fields. One test expects the pinned-factory and
 * certificate-chain helpers to fail. The other runs a TLS server on a loopback port in a thread
 * that accepts exactly two connections: the first from a client pinned to the server's
 * certificate, which must succeed, and the second from a client pinned to another certificate,
 * which must fail with an SSLException.
 */
package com.valtarex.protocols.socket;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.junit.BeforeClass;
import org.junit.Test;

import com.valtarex.lib.exceptions.ExceptionRequestFailed;

public class SSLHelperTest
{
    /**
     * These are set once in the class setup and only read by the tests.
     */
    private static PrivateKey serverKey;
    private static X509Certificate serverCert, otherCert;

    // test data: RSA keys and self-signed certificates made by the JDK's keytool (PKIHelper makes none)
    @BeforeClass
    public static void makeCertificates() throws Exception
    {
        KeyStore server = keyStore("server"), other = keyStore("other");
        serverKey = (PrivateKey)server.getKey("k", "secret".toCharArray());
        serverCert = (X509Certificate)server.getCertificate("k");
        otherCert = (X509Certificate)other.getCertificate("k");
    }

    private static KeyStore keyStore(String cn) throws Exception
    {
        File f = File.createTempFile(cn, ".p12");
        // Only the unique path is kept; keytool then creates the PKCS12 store there itself rather
        // than finding an empty file at that path.
        f.delete();
        // The alias "k" and the password "secret" must match those used by load() and getKey() in
        // this class; inheritIO shows keytool's own output.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "k",
            "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=" + cn, "-validity", "2", "-storetype", "PKCS12",
            "-keystore", f.getPath(), "-storepass", "secret").inheritIO().start();
        assertEquals(0, p.waitFor());
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(f))
        {
            ks.load(in, "secret".toCharArray());
        }
        // The store is already in memory, so the file is no longer needed.
        f.delete();
        return ks;
    }

    // SSL helper job: the pinned factories and the certificate-chain probe stop at the SSLContext protocol
    // name, a blank entry
    @Test
    public void factoriesAndChainProbeStopOnBlankProtocolName()
    {
        try
        {
            // The server's key and certificate serve as the own identity and the other certificate
            // as the pin; an IOException is expected.
            SSLHelper.getSSLSocketFactory(serverKey, new X509Certificate[] { serverCert }, otherCert);
            fail();
        }
        catch (IOException e)
        {
        }
        try
        {
            // Port 1 on loopback is probed; the helper is expected to report the failure as
            // ExceptionRequestFailed.
            SSLHelper.getCertificateChain("127.0.0.1", 1);
            fail();
        }
        catch (ExceptionRequestFailed e)
        {
        }
    }

    // createSSLSocket with a given factory: connects, shakes hands and waits for it; the server's
    // certificate is pinned by PinnedTrustManager, a wrong pin is refused
    @Test(timeout = 20000)
    public void handshakeWithPinnedServerCertificate() throws Exception
    {
        // The server side uses the JDK directly, with FixedKeyManager presenting the server
        // certificate; the null trust managers and random source take the defaults.
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(new KeyManager[] { new FixedKeyManager(serverKey, new X509Certificate[] { serverCert }, null) },
            null, null);
        // Port 0 picks a free port, with a backlog of 5, bound to loopback only.
        try (SSLServerSocket server = (SSLServerSocket)serverContext.getServerSocketFactory()
            .createServerSocket(0, 5, InetAddress.getByName("127.0.0.1")))
        {
            Thread t = new Thread(() -> {
                // Two iterations match the two client connections below, so the thread ends and
                // join() returns.
                for (int i = 0; i < 2; i++)
                {
                    try (SSLSocket s = (SSLSocket)server.accept())
                    {
                        s.startHandshake();
                        // The read blocks until the client closes, which keeps the connection open
                        // while the client inspects its session.
                        s.getInputStream().read();
                    }
                    catch (IOException e) { }
                }
            });
            t.start();

            SSLSocketFactory pinned = clientFactory(serverCert);
            SSLSocket sock = SSLHelper.createSSLSocket(null, "127.0.0.1", server.getLocalPort(), 3000,
                pinned.getDefaultCipherSuites(), pinned);
            // The first peer certificate is the leaf, which must be the server's own certificate.
            assertEquals(serverCert, sock.getSession().getPeerCertificates()[0]);
            sock.close();

            // This factory trusts only the other certificate, so the server's certificate fails
            // the pin.
            SSLSocketFactory wrong = clientFactory(otherCert);
            try
            {
                SSLHelper.createSSLSocket(null, "127.0.0.1", server.getLocalPort(), 3000,
                    wrong.getDefaultCipherSuites(), wrong);
                fail();
            }
            catch (SSLException e)
            {
            }
            // Joining before the try block ends lets the thread finish its accepts before the
            // server socket closes.
            t.join();
        }
    }

    private static SSLSocketFactory clientFactory(X509Certificate pin) throws Exception
    {
        SSLContext context = SSLContext.getInstance("TLS");
        // With no key managers the client presents no certificate of its own; trust rests only on
        // the pinned certificate.
        context.init(null, new TrustManager[] { new PinnedTrustManager(new X509Certificate[] { pin }, null) }, null);
        return context.getSocketFactory();
    }
}
