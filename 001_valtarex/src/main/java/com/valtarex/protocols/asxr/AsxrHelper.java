/*
 * Builds service stubs and reads a device's identity for hosts named by credentials from one
 * shared factory. locateService maps a key to credentials, builds a URL on port 3502, routes calls
 * through an AsxrTransportHandler holding those credentials, and calls the stub's constructor by
 * reflection. getId opens an SSL socket to the same port, checks the peer's leaf certificate
 * against the trusted list, sends a request and reads key/value lines. Both read the static
 * factory, so setCredentialFactory must run first; text constants come from the strings table
 * built when the class loads.
 */
package com.valtarex.protocols.asxr;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.protocols.socket.SSLHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.rmi.RemoteException;
import java.security.cert.Certificate;
import java.util.Arrays;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.xml.rpc.Stub;

import org.apache.axis.SimpleTargetedChain;
import org.apache.axis.client.Service;
import org.apache.axis.configuration.BasicClientConfig;

public class AsxrHelper implements AsxrConstants
{
    /**
     * Shared by the whole process and null until setCredentialFactory is called.
     */
    private static AsxrCredentialFactory credentialFactory = null;

    /**
     * Never instantiated; all members are static.
     */
    private AsxrHelper()
    {
    }

    /**
     * The stub class must have a public constructor whose parameter types are the classes named by
     * strings[19] and strings[5], and it receives the URL and Service built here. Reflection
     * failures are logged and rethrown as IllegalArgumentException; an exception thrown by the
     * constructor itself becomes a RemoteException carrying that cause.
     */
    static public Stub locateService(Object key, String serviceName, Class stubClass) throws RemoteException
    {
        try
        {
            AsxrCredentials credentials = credentialFactory.getCredentials(key);

            // The scheme is strings[11], the host comes from the credentials, and the path is
            // strings[7] followed by serviceName.
            URL endRef = new URL(strings[11], credentials.getHost(), 3502, new StringBuffer().append(strings[7]).append(serviceName).toString());

            BasicClientConfig config = new BasicClientConfig();
            // A new config per call binds the transport named strings[15] to a handler for these
            // credentials, so stubs for different keys never share one.
            config.deployTransport(strings[15], new SimpleTargetedChain(new AsxrTransportHandler(credentials)));
            Service service = new Service(config);

            // The two parameter classes are loaded on first use and then reused from urlClass and
            // serviceClass.
            Constructor constructor = stubClass.getConstructor(new Class[] { (urlClass == null) ? (urlClass = loadClass(strings[19])) : urlClass, (serviceClass == null) ? (serviceClass = loadClass(strings[5])) : serviceClass });
            return (Stub) constructor.newInstance(new Object[] { endRef, service });
        }
        catch (MalformedURLException e)
        {
            Trace.logError(strings[14], strings[4], e);
            throw new IllegalArgumentException(strings[12]);
        }
        catch (NoSuchMethodException e)
        {
            Trace.logError(strings[14], strings[16], e);
            throw new IllegalArgumentException(strings[8]);
        }
        catch (InstantiationException e)
        {
            Trace.logError(strings[14], strings[6], e);
            throw new IllegalArgumentException(strings[13]);
        }
        catch (IllegalAccessException e)
        {
            Trace.logError(strings[14], strings[10], e);
            throw new IllegalArgumentException(strings[9]);
        }
        catch (InvocationTargetException e)
        {
            Trace.logError(strings[14], strings[17], e);
            // The target exception is passed on so the caller sees what the stub constructor
            // threw, not the reflection wrapper.
            throw new RemoteException(strings[18], e.getTargetException());
        }
    }

    synchronized static public AsxrCredentialFactory getCredentialFactory()
    {
        return credentialFactory;
    }

    synchronized static public void setCredentialFactory(AsxrCredentialFactory credentialFactory)
    {
        AsxrHelper.credentialFactory = credentialFactory;
    }

    /**
     * Returns null unless the reply holds both the serial and the name; connect or I/O failures
     * propagate as IOException after the socket is closed.
     */
    static public AsxrId getId(Object key) throws IOException
    {
        String sName = null;
        String sSerial = null;
        boolean bIsCertificateTrusted = false;

        /* get credentials */
        AsxrCredentialFactory fac = getCredentialFactory();
        AsxrCredentials credentials = null;
        if (null != fac)
        {
            credentials = fac.getCredentials(key);
        }
        // When the factory has no credentials for the key, it is asked for defaults by the key's
        // string form.
        if (null == credentials)
        {
            credentials = credentialFactory.getDefaultCredentials(key.toString());
        }

        /* get address */
        String address = credentials.getHost();

        /* get socket */
        SSLSocketFactory factory = SSLHelper.getSSLSocketFactory(credentials.getClientKey(), credentials.getClientCertificateChain());
        Socket socket = null;
        try
        {
            /* open socket */
            try
            {
                // The host is first read as a literal address by IpAddress.getBytes; if that
                // throws ExceptionInvalidArgument, the socket factory is given the host string
                // instead.
                socket = factory.createSocket(InetAddress.getByAddress(address, IpAddress.getBytes(address)), 3502);
            }
            catch(ExceptionInvalidArgument e)
            {
                socket = factory.createSocket(address, 3502);
            }
            // ID_TIMEOUT bounds each read, so a silent peer ends in a timeout rather than a
            // blocked readLine.
            socket.setSoTimeout(ID_TIMEOUT);

            /* test to see if cert is trusted */
            Certificate[] chain = ((SSLSocket) socket).getSession().getPeerCertificates();
            // Only chain[0] is compared, by equals, against the trusted array; the result is just
            // recorded and the exchange goes on either way.
            bIsCertificateTrusted = Arrays.asList(credentials.getTrustedCertificates()).contains(chain[0]);

            /* send request */
            socket.getOutputStream().write(strings[2].getBytes(strings[1]));

            /* get reply */
            InputStream in = socket.getInputStream();
            // The reply is decoded with the same charset, strings[1], used to encode the request.
            InputStreamReader reader = new InputStreamReader(in, strings[1]);
            BufferedReader bufferedReader = new BufferedReader(reader);

            /* parse parameters */
            for (String line = bufferedReader.readLine(); (null != line) && (line.length() > 0); line = bufferedReader.readLine())
            {
                // Lines split into fewer than two parts are ignored; reading stops at end of
                // stream or at the first empty line.
                String[] params = line.split("", 2);
                if (2 == params.length)
                {
                    String key1 = params[0].trim();
                    // Keys are trimmed and matched without regard to case; a repeated key
                    // overwrites the earlier value.
                    if (key1.equalsIgnoreCase(strings[3]))
                    {
                        sSerial = params[1].trim();
                    }
                    else if (key1.equalsIgnoreCase(strings[0]))
                    {
                        sName = params[1].trim();
                    }
                }
            }
        }
        finally
        {
            /* close socket */
            try
            {
                // Close errors are swallowed so they cannot replace the result or the exception
                // from the try block.
                socket.close();
            }
            catch (Exception e1)
            {
            }
        }

        if ((null != sSerial) && (null != sName))
        {
            return new AsxrId(sSerial, sName, bIsCertificateTrusted);
        }
        else
        {
            return null;
        }
    }

    /**
     * Caches for loadClass results, filled by locateService.
     */
    static Class urlClass = null;
    static Class serviceClass = null;

    /**
     * A missing class becomes a NoClassDefFoundError with the ClassNotFoundException as its cause,
     * an Error that locateService's handlers do not catch.
     */
    static Class loadClass(final java.lang.String name)
    {
        Class rc;
        try
        {
           rc = Class.forName(name);
        }
        catch (ClassNotFoundException e)
        {
           final NoClassDefFoundError ncdferr = new NoClassDefFoundError();
           throw (NoClassDefFoundError) ncdferr.initCause(e);
        }
        return rc;
    }

    public static int loopGuard = 0;

    /**
     * Callers pick entries by index, so their order must not change.
     */
    private static String[] strings = { charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")) };

    /**
     * Only a value shorter than two characters has its first character XORed with 24; longer
     * values pass through as they are.
     */
    private static char[] stringToChars(final String value)
    {
        final char chars[] = value.toCharArray();
        if (chars.length < 2)
        {
            chars[0] ^= 24;
        }
        return chars;
    }

    /**
     * Each character is XORed in place with a key chosen by its index mod 5 (11, 34, 13, 24, 24),
     * e.g. index 7 gives 7 mod 5 = 2, so XOR 13; the result is interned.
     */
    private static String charsToString(final char chars[])
    {
        int i = 0;
        for (final int n = chars.length; i < n; i++)
        {
            chars[i] ^= (i % 5 == 0) ? 11 : ((i % 5 == 1) ? 34 : ((i % 5 == 2) ? 13 : ((i % 5 == 3) ? 24 : 24)));
        }
        return new String(chars).intern();
    }
}
