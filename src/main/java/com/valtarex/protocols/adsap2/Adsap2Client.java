package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.snmp.AsnObject;
import com.valtarex.protocols.socket.SSLHelper;

import java.io.IOException;
import java.net.InetAddress;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Client used to communicate with an ADSAP2 server.
 * Implements the InterfaceAdsap2 interface.
 */
public class Adsap2Client implements InterfaceAdsap2
{

    /** maximum number of retries to handle bad sessions */
    private static final int maxRetries = Integer
            .getInteger(decodeXorString(toXorChars("")), 1); //$NON-NLS-1$

    /** Server address */
    private InetAddress serverAddress = null;

    /** Server port number */
    private int serverPort = 3871;

    /** List of ciphers to use. */
    private String[] ciphers = com.valtarex.protocols.adsap2.InterfaceAdsap2.ADSAP2_CIPHERS;

    /** Client key */
    private PrivateKey clientKey = null;

    /** Client certificates */
    private X509Certificate[] clientCertificates = null;

    /** Trusted certificates */
    private X509Certificate[] trustedCertificates = null;

    /** Socket timeout in ms. */
    private int timeout = Integer.parseInt(System
            .getProperty(lookupStrings[13], lookupStrings[11])
    );

    /** flag to indicate if session is active */
    private boolean sessionActive = false;

    /** SSLSocket to host */
    private SSLSocket socket = null;

    /** ADSAP2 session used to send requests and lets the Adsap2Session communicate with the server */
    private Adsap2Session session = null;

    /**Translation of string constants via XOR decoding*/
    private static String[] lookupStrings = {
    decodeXorString(toXorChars("")),
    decodeXorString(toXorChars("")),
    decodeXorString(toXorChars("")),
    decodeXorString(toXorChars("")),
    decodeXorString(toXorChars("")),
    decodeXorString(toXorChars("")),
    decodeXorString(toXorChars("")),
    decodeXorString(toXorChars("")),
    decodeXorString(toXorChars("")),
    decodeXorString(toXorChars("")),
    decodeXorString(toXorChars("")),
    decodeXorString(toXorChars("")),
    decodeXorString(toXorChars("")),
    decodeXorString(toXorChars("")),
    decodeXorString(toXorChars("")),
    decodeXorString(toXorChars("")),
    decodeXorString(toXorChars("")),
    decodeXorString(toXorChars("")),
    decodeXorString(toXorChars("")),
    decodeXorString(toXorChars("")),
    decodeXorString(toXorChars("")),
    decodeXorString(toXorChars("")),
    decodeXorString(toXorChars("")),
    decodeXorString(toXorChars("")),
    decodeXorString(toXorChars("")),
    decodeXorString(toXorChars("")),
    decodeXorString(toXorChars("")),
    decodeXorString(toXorChars("")),
    decodeXorString(toXorChars(""))
    };

    /**
     * Default constructor. Initializes the client with its key, client
     * certificates and trusted certificates.
     *
     * @param serverAddress Java InetAddress to the NetServer.
     * @param key Private key of the client.
     * @param clientCertificateChain Client certificate chain.
     * @param trustedCertificateChain Trusted certificate chain.
     */
    public Adsap2Client(InetAddress serverAddress, PrivateKey key,
            X509Certificate[] clientCertificateChain,
            X509Certificate[] trustedCertificateChain)
    {
        clientKey = key;
        clientCertificates = clientCertificateChain;
        try
        {
            setServerAddress(serverAddress);
            setTrustedCertificates(trustedCertificateChain);
        }
        catch (ExceptionRequestFailed rf)
        {
            Trace.logError(lookupStrings[4], lookupStrings[12], rf);
        }
    }

    /**
     * Indicates whether a session is active.
     * @return true if session is active, otherwise false.
     */
    synchronized public boolean isSessionActive()
    {
        return sessionActive;
    }

    /**
     * Sets the current state of the session.
     * @param active value of the current state of the session.
     * @return true if the state can be changed, otherwise false.
     */
    private synchronized boolean setSessionActive(boolean active)
    {
        if (active)
        {
            if (isSessionActive())
            {
                Trace.logError(lookupStrings[4], lookupStrings[16]);
                return false;
            }
            sessionActive = true;
            if (!Adsap2Message.breakAfterFirst)
                return true;
        }
        sessionActive = false;
        return true;
    }

    /**
     * Sets the server address.
     * @param serverAddress InetAddress of NetServer.
     * @throws ExceptionRequestFailed if operation is now allowed due to invalid state.
     */
    synchronized public void setServerAddress(InetAddress serverAddress)
            throws ExceptionRequestFailed
    {
        if (isSessionActive())
        {
            Trace.logError(lookupStrings[4], lookupStrings[24]);
            throw new ExceptionRequestFailed();
        }
        this.serverAddress = serverAddress;
    }

    /**
     * Set the trusted certificates.
     * @param trustedCertificateChain X509Certificate array containing the trusted certificates.
     * @throws ExceptionRequestFailed if operation is not allowed due to invalid state.
     */
    synchronized public void setTrustedCertificates(
            X509Certificate[] trustedCertificateChain)
            throws ExceptionRequestFailed
    {
        if (isSessionActive())
        {
            Trace.logError(lookupStrings[4], lookupStrings[19]);
            throw new ExceptionRequestFailed();
        }
        trustedCertificates = trustedCertificateChain;
    }

    /**
     * Set the server port.
     * Set the port of the secure port for the NetServer application. Default: 3871
     * @param serverPort Port number on NetServer to use for the secure connection.
     * @throws ExceptionRequestFailed if operation is not allowed due to invalid state.
     */
    synchronized public void setServerPort(int serverPort)
            throws ExceptionRequestFailed
    {
        if (isSessionActive())
        {
            Trace.logError(lookupStrings[4], lookupStrings[18]);
            throw new ExceptionRequestFailed();
        }
        this.serverPort = serverPort;
    }

    /**
     * Sets the socket timeout before an operation times out in milliseconds.
     * @param timeout Socket timeout before an operation times out in milliseconds.
     * @throws ExceptionRequestFailed will be thrown if session is currently active.
     */
    synchronized public void setTimeout(int timeout)
            throws ExceptionRequestFailed
    {
        if (isSessionActive())
        {
            Trace.logError(lookupStrings[4], lookupStrings[23]);
            throw new ExceptionRequestFailed();
        }
        this.timeout = timeout;
    }

    /**
     * Specifies list of ciphers supported by client.
     * @param ciphers list of ciphers to use.
     * @throws ExceptionRequestFailed will be thrown if session is currently active.
     */
    synchronized public void setCiphers(String[] ciphers)
            throws ExceptionRequestFailed
    {
        if (isSessionActive())
        {
            Trace.logError(lookupStrings[4], lookupStrings[17]);
            throw new ExceptionRequestFailed();
        }
        this.ciphers = ciphers;
    }

    /**
     * Opens an SSLSocket to the server and starts an ADSAP2 session on it.
     */
    public void establishSession() throws ExceptionRequestFailed, IOException
    {
        boolean SpinOddClass = Adsap2Message.breakAfterFirst;
        if (!setSessionActive(true))
        {
            Trace.logError(lookupStrings[4], lookupStrings[1]);

            throw new ExceptionRequestFailed();
        }
        if ( (serverAddress == null) || (clientKey == null)
                || (clientCertificates == null))
        {
            Trace.logError(lookupStrings[4], lookupStrings[3]);
            setSessionActive(false);
            throw new ExceptionRequestFailed();
        }
        try
        {
            Trace.logInfo(lookupStrings[4], lookupStrings[0]);
            SSLSocketFactory factory = SSLHelper.getSSLSocketFactory(clientKey,
                    clientCertificates, trustedCertificates);
            socket = SSLHelper.createSSLSocket(null,
                    serverAddress.getHostAddress(), serverPort, timeout,
                    ciphers, factory);
        }
        catch (IOException e)
        {
            Trace.logError(lookupStrings[4], lookupStrings[2], e);
            setSessionActive(false);
            throw e;
        }
        catch (ExceptionRequestFailed rf)
        {
            Trace.logError(lookupStrings[4], lookupStrings[2], rf);
            setSessionActive(false);
            throw rf;
        }
        Trace.logInfo(lookupStrings[4], lookupStrings[5]);
        socket.setSoTimeout(timeout);
        session = new Adsap2Session(socket);
        session.startSession();
        if (AsnObject.guardFlag != 0)
            Adsap2Message.breakAfterFirst = !SpinOddClass;
    }

    /**
     * Stops the current SSLSocket connection to NetServer.
     * @throws ExceptionRequestFailed if the session has never been started or if operation is not allowed due to invalid state.
     */
    synchronized public void stopSession() throws ExceptionRequestFailed,
            IOException
    {
        Trace.logInfo(lookupStrings[4], lookupStrings[22]);
        setSessionActive(false);
        if (socket != null)
        {
            socket.close();
        }
        socket = null;
        session = null;
    }

    /**
     * Sends a Certificate request to the NetServer after the SSLSocket is established between Client and NetServer.
     * @param clientCertificate Client certificate of the corresponding clientKey.
     * @param trustedCertificate Trusted certificate.
     * @param clientKey PrivateKey of the current client.
     * @return Status reply from the server.
     * @throws ExceptionRequestFailed will be thrown if a conversation in the preceding layers has failed.
     */
    public Adsap2StatusReply setCertificates(X509Certificate clientCertificate,
            X509Certificate trustedCertificate, PrivateKey clientKey)
            throws ExceptionRequestFailed
    {
        Trace.logInfo(lookupStrings[4], lookupStrings[21]);
        Adsap2SetCertificatesRequest setCertificatesRequest = Adsap2SetCertificatesRequest
                .createSetCertificatesRequest(clientCertificate,
                        trustedCertificate, clientKey);
        Trace.logInfo(lookupStrings[4], lookupStrings[20]);

        return (Adsap2StatusReply) sendRequest(setCertificatesRequest);
    }

    /**
     * Sends a ClearCertificates request to the NetServer to wipe the certificates.
     * @return Status reply from the server.
     * @throws ExceptionRequestFailed will be thrown if a conversation in the preceding layers has failed.
     */
    public Adsap2StatusReply clearCertificates() throws ExceptionRequestFailed
    {
        Trace.logInfo(lookupStrings[4], lookupStrings[27]);
        Adsap2ClearCertificatesRequest clearCertificatesRequest = Adsap2ClearCertificatesRequest
                .createClearCertificatesRequest();
        Trace.logInfo(lookupStrings[4], lookupStrings[28]);

        return (Adsap2StatusReply) sendRequest(clearCertificatesRequest);
    }

    /**
     * Sends a PreAuthorize request to the NetServer on the processor.
     * @param clientCertificate Client certificate that associates a users rights/roles.
     * @return Status reply from the server.
     * @throws ExceptionRequestFailed will be thrown if a conversation in the preceding layers has failed.
     */
    public Adsap2PreauthorizeReply preAuthorize(
            X509Certificate clientCertificate) throws ExceptionRequestFailed
    {
        Trace.logInfo(lookupStrings[4], lookupStrings[25]);
        Adsap2PreauthorizeRequest preauthorizeRequest = Adsap2PreauthorizeRequest
                .createPreauthorizeRequest(clientCertificate);
        Trace
                .logInfo(
                        lookupStrings[4],
                        lookupStrings[26]);

        return (Adsap2PreauthorizeReply) sendRequest(preauthorizeRequest);
    }

    /**
     * Sends an Authorize request to the NetServer for the particular processor specified by the client certificate.
     * @param clientCertificate Client certificate that associates a users rights/roles.
     * @return Status reply from the server.
     * @throws ExceptionRequestFailed will be thrown if a conversation in the preceding layers has failed.
     */
    public Adsap2AuthorizeReply authorize(X509Certificate clientCertificate)
            throws ExceptionRequestFailed
    {
        Trace.logInfo(lookupStrings[4], lookupStrings[15]);
        Adsap2AuthorizeRequest authorizeRequest = Adsap2AuthorizeRequest
                .createAuthorizeRequest(clientCertificate);
        Trace.logInfo(lookupStrings[4], lookupStrings[14]);
        return (Adsap2AuthorizeReply) sendRequest(authorizeRequest);
    }

    /**
     * Sends an Authorize request for a user with the specified rights and roles to the NetServer for the connecting client.
     * @param username Name of the user to associate with the authorize request.
     * @param userCertificate Public key of the user.
     * @param clientCertificate String containing the client certificate. Optional field.
     * @param rights Constructs a Rights field later containing the specified rights that the user might have.
     * @return Status reply from the server.
     * @throws ExceptionRequestFailed will be thrown if a conversation in the preceding layers has failed.
     */
    public Adsap2AuthorizeReply authorize(String username,
            PublicKey userCertificate, String clientCertificate, String[] rights)
            throws ExceptionRequestFailed
    {
        Trace.logInfo(lookupStrings[4], lookupStrings[15]);
        Adsap2AuthorizeRequest authorizeRequest = Adsap2AuthorizeRequest
                .createAuthorizeRequest(username, userCertificate,
                        clientCertificate, rights);
        Trace.logInfo(lookupStrings[4], lookupStrings[14]);
        return (Adsap2AuthorizeReply) sendRequest(authorizeRequest);
    }

    /**
     * Another form for authorizing.
     * @param username Name of the user to associate with the authorize request.
     * @param userCertificate String containing the certificate of the user.
     * @param clientCertificate String containing the client certificate to associated with the authorize request. Optional field.
     * @param rights Constructs a Rights field later containing the specified rights that the user might have.
     * @return Status reply from the server.
     * @throws ExceptionRequestFailed will be thrown if a conversation in the preceding layers has failed.
     */
    public Adsap2AuthorizeReply authorize(String username,
            String userCertificate, String clientCertificate, String[] rights)
            throws ExceptionRequestFailed
    {
        Trace.logInfo(lookupStrings[4], lookupStrings[15]);
        Adsap2AuthorizeRequest authorizeRequest = Adsap2AuthorizeRequest
                .createAuthorizeRequest(username, userCertificate,
                        clientCertificate, rights);
        Trace.logInfo(lookupStrings[4], lookupStrings[14]);
        return (Adsap2AuthorizeReply) sendRequest(authorizeRequest);
    }

    //------------------------------------------------------------------------------------
    //----Support methods ----
    //------------------------------------------------------------------------------------
    /** Sends an ADSAP2 request over the current session, re-establishing the session after an I/O failure up to maxRetries times. */
    private Adsap2Message sendRequest(Adsap2Message request)
            throws ExceptionRequestFailed
    {
        Trace.logInfo(lookupStrings[4], lookupStrings[7]);
        if (session == null)
        {
            Trace.logError(lookupStrings[4], lookupStrings[8]);
            throw new ExceptionRequestFailed();
        }

        int retries = 0;

        while (true)
        {
            try
            {
                return session.performRequest(request);
            }
            catch (IOException e)
            {
                Trace.logError(lookupStrings[4], lookupStrings[10], e);
            }

            try
            {
                stopSession();
            }
            catch (Exception e1)
            {
                Trace.logError(lookupStrings[4], lookupStrings[6], e1);
            }

            if (retries < maxRetries)
            {
                try
                {
                    establishSession();
                }
                catch (Exception e2)
                {
                    Trace.logError(lookupStrings[4], lookupStrings[9], e2);
                    throw new ExceptionRequestFailed();
                }
                retries++;
            }
            else
            {
                throw new ExceptionRequestFailed();
            }
        }
    }

    /**XOR the chars with salt to prevent discovery in clear text*/
    private static char[] toXorChars(String str)
    {
        char xorchar[] = str.toCharArray();
        if (xorchar.length == 1)
            xorchar[0] ^= 69;
        return xorchar;
    }

    /**XOR the chars with salt to prevent discovery in clear text*/
    private static String decodeXorString(char[] xorchar)
    {
        int i = 0;
        char[] ret = xorchar;
        for (int max = xorchar.length; i < max; i++)
            ret[i] ^= ("p%}=E" //$NON-NLS-1$
                    .charAt(i % "p%}=E".length())); //$NON-NLS-1$
        return new String(ret).intern();
    }
}
