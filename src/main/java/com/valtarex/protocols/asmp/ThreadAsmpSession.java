package com.valtarex.protocols.asmp;

import com.valtarex.lib.debug.Assert;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.lib.util.BlockingQueue;
import com.valtarex.lib.util.ObserverHint;
import com.valtarex.lib.util.ThreadContinuous;
import com.valtarex.protocols.snmp.AsnObject;
import com.valtarex.protocols.snmp.ExceptionInvalidIndex;
import com.valtarex.protocols.snmp.GetResponse;
import com.valtarex.protocols.snmp.SnmpRequest;
import com.valtarex.protocols.snmp.VarBind;
import com.valtarex.protocols.snmp.VarBindList;
import com.valtarex.protocols.socket.SSLHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.Observer;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.net.ssl.SSLException;

/**
 * This is the main interface to the ASMP protocol. To initiate a connection to
 * an ASMP agent, create an instance of this object and call the
 * startSession() method. After that this class can be used to communicate
 * with the agent.
 */
public class ThreadAsmpSession extends ThreadContinuous
{
    /** Default TCP connection timeout */
    public static final int DEFAULT_TCP_CONNECTION_TIMEOUT = 5000;

    /** Default ASMP session setup timeout */
    public static final int DEFAULT_SESSION_SETUP_TIMEOUT = 5000;

    /** Default ASMP session SSL connection timeout */
    public static final int DEFAULT_SSL_CONNECTION_TIMEOUT = 30000;

    /** Default number of TCP connection retries */
    public static final int DEFAULT_TCP_CONNECTION_RETRIES = 0;

    /** Default number of milliseconds to delay between connection retries */
    public static final int DEFAULT_TCP_CONNECTION_RETRY_DELAY = 500;

    public static final String LOGIN_TIMEOUT;
    public static final String LOGOUT_TIMEOUT;
    public static final String SNMP_TIMEOUT;
    public static final String VERSION_TIMEOUT;
    public static final String OPEN_WRITE_TIMEOUT;
    public static final String WRITE_TIMEOUT;
    public static final String CLOSE_WRITE_TIMEOUT;
    public static final String OPEN_READ_TIMEOUT;
    public static final String READ_TIMEOUT;
    public static final String CLOSE_READ_TIMEOUT;
    public static final String KEEP_ALIVE;

    /** Internet address of target system. */
    InetAddress targetAddress;

    /** Socket connection to the target system. */
    private Socket socket = null;

    /**
     * The socket used for data exchange with the target system. This is
     * identical to the socket for non-SSL connections.
     */
    private Socket dataSocket = null;

    /** TCP connection timeout. */
    private int connectTimeout;

    /** Number of TCP connection retries. */
    private int connectRetries;

    /** Number of milliseconds to delay between connection retries. */
    private int connectRetryDelay;

    /** ASMP session setup timeout. */
    private int sessionSetupTimeout;

    /** Host address as a string. */
    private String hostAddress;

    /** ASMP session SSL connection timeout */
    private int sslConnectionTimeout;

    /** SSL Keystore file path. */
    private String sslKeyStore;

    /** SSL Keystore password. */
    private String sslKeyStorePassword;

    /** SSL Key alias, or null for any key. */
    private String sslKeyAlias;

    /** PrivateKey for SSL connection in place of sslKeyStore */
    private PrivateKey privateKey = null;

    /** Client certificate (public key) */
    private X509Certificate clientCertificate = null;

    /** CA certificate */
    private X509Certificate caCertificate = null;

    /** Keystore data */
    private byte keyStoreData[] = null;

    /** Keystore name */
    private String keyStoreName = null;

    /** Transmit thread. */
    private ThreadAsmpTx txThread;

    /** Receive thread. */
    private ThreadAsmpRx rxThread;

    /** Keep Alive thread */
    private AsmpKeepAliveThread monitorThread;

    /** Queue of pending requests. */
    private BlockingQueue pendingRequests = new BlockingQueue();

    /** The last sequence number used. */
    private int sequenceNumber = 0;

    private boolean pendingFlag = false;

    /** Flag indicating an notification was sent to observers. */
    private boolean notified = false;

    /** Flag indicating the logout request has been sent. */
    private boolean loggingOut = false;

    /** Flag indicating the session setup is complete. */
    private boolean setupComplete = false;

    /** Flag indicating the version supports a fall back compatible mode. */
    private boolean backwardCompatible = false;

    /** Secure sockets layer connection flag. */
    private boolean sslConnection = false;

    /** Observable object for session status changes. */
    private SessionObservable observable = new SessionObservable(this);

    static ResourceBundle messages;

    /** Setup canceled flag. */
    private boolean setupCanceled = false;

    /** Verify certificates flag */
    private boolean verifyCertificates = false;

    /** The USER PASSWORD authentication username. */
    private String username = null;

    /** The version string. */
    private String version = null;

    /** The major version. */
    private int majorVersion = -1;

    /** The minor version. */
    private int minorVersion = -1;

    /** The session is not connected. */
    public static final int SESSION_NOT_ESTABLISHED = 0;

    /** The session setup is in progress. */
    public static final int SESSION_CREATION_INPROGRESS = 1;

    /** This session is operational. */
    public static final int SESSION_OPERATIONAL = 2;

    /** This session is in failed status. */
    public static final int SESSION_FAILED = 3;

    /** This session is in canceled status. */
    public static final int SESSION_CANCELED = 4;

    /** This session is in connection lost status. */
    public static final int SESSION_CONNECTION_LOST = 5;

    /** This session is closed status. */
    public static final int SESSION_CLOSED = 6;

    /** The session status. */
    private int sessionStatus = SESSION_NOT_ESTABLISHED;

    /** Properties set by the application for this session. */
    private Properties properties = new Properties();

    /** Map of created objects for this session. */
    private Map sessionMap = new HashMap();

    /** Guard value of the control flow; normally zero. */
    public static int counter;

    /** Guard flag of SSLHelper's control flow; normally false. */
    public static boolean countersEnabled;

    private static String[] strings;

    static
    {
        String[] table = new String[165];
        LOGOUT_TIMEOUT = decode(prepare(""));
        KEEP_ALIVE = decode(prepare(""));
        WRITE_TIMEOUT = decode(prepare(""));
        CLOSE_WRITE_TIMEOUT = decode(prepare(""));
        SNMP_TIMEOUT = decode(prepare(""));
        LOGIN_TIMEOUT = decode(prepare(""));
        CLOSE_READ_TIMEOUT = decode(prepare(""));
        OPEN_READ_TIMEOUT = decode(prepare(""));
        VERSION_TIMEOUT = decode(prepare(""));
        OPEN_WRITE_TIMEOUT = decode(prepare(""));
        READ_TIMEOUT = decode(prepare(""));
        table[0] = decode(prepare(""));
        table[1] = decode(prepare(""));
        table[2] = decode(prepare(""));
        table[3] = decode(prepare(""));
        table[4] = decode(prepare(""));
        table[5] = decode(prepare(""));
        table[6] = decode(prepare(""));
        table[7] = decode(prepare(""));
        table[8] = decode(prepare(""));
        table[9] = decode(prepare(""));
        table[10] = decode(prepare(""));
        table[11] = decode(prepare(""));
        table[12] = decode(prepare(""));
        table[13] = decode(prepare(""));
        table[14] = decode(prepare(""));
        table[15] = decode(prepare(""));
        table[16] = decode(prepare(""));
        table[17] = decode(prepare(""));
        table[18] = decode(prepare(""));
        table[19] = decode(prepare(""));
        table[20] = decode(prepare(""));
        table[21] = decode(prepare(""));
        table[22] = decode(prepare(""));
        table[23] = decode(prepare(""));
        table[24] = decode(prepare(""));
        table[25] = decode(prepare(""));
        table[26] = decode(prepare(""));
        table[27] = decode(prepare(""));
        table[28] = decode(prepare(""));
        table[29] = decode(prepare(""));
        table[30] = decode(prepare(""));
        table[31] = decode(prepare(""));
        table[32] = decode(prepare(""));
        table[33] = decode(prepare(""));
        table[34] = decode(prepare(""));
        table[35] = decode(prepare(""));
        table[36] = decode(prepare(""));
        table[37] = decode(prepare(""));
        table[38] = decode(prepare(""));
        table[39] = decode(prepare(""));
        table[40] = decode(prepare(""));
        table[41] = decode(prepare(""));
        table[42] = decode(prepare(""));
        table[43] = decode(prepare(""));
        table[44] = decode(prepare(""));
        table[45] = decode(prepare(""));
        table[46] = decode(prepare(""));
        table[47] = decode(prepare(""));
        table[48] = decode(prepare(""));
        table[49] = decode(prepare(""));
        table[50] = decode(prepare(""));
        table[51] = decode(prepare(""));
        table[52] = decode(prepare(""));
        table[53] = decode(prepare(""));
        table[54] = decode(prepare(""));
        table[55] = decode(prepare(""));
        table[56] = decode(prepare(""));
        table[57] = decode(prepare(""));
        table[58] = decode(prepare(""));
        table[59] = decode(prepare(""));
        table[60] = decode(prepare(""));
        table[61] = decode(prepare(""));
        table[62] = decode(prepare(""));
        table[63] = decode(prepare(""));
        table[64] = decode(prepare(""));
        table[65] = decode(prepare(""));
        table[66] = decode(prepare(""));
        table[67] = decode(prepare(""));
        table[68] = decode(prepare(""));
        table[69] = decode(prepare(""));
        table[70] = decode(prepare(""));
        table[71] = decode(prepare(""));
        table[72] = decode(prepare(""));
        table[73] = decode(prepare(""));
        table[74] = decode(prepare(""));
        table[75] = decode(prepare(""));
        table[76] = decode(prepare(""));
        table[77] = decode(prepare(""));
        table[78] = decode(prepare(""));
        table[79] = decode(prepare(""));
        table[80] = decode(prepare(""));
        table[81] = decode(prepare(""));
        table[82] = decode(prepare(""));
        table[83] = decode(prepare(""));
        table[84] = decode(prepare(""));
        table[85] = decode(prepare(""));
        table[86] = decode(prepare(""));
        table[87] = decode(prepare(""));
        table[88] = decode(prepare(""));
        table[89] = decode(prepare(""));
        table[90] = decode(prepare(""));
        table[91] = decode(prepare(""));
        table[92] = decode(prepare(""));
        table[93] = decode(prepare(""));
        table[94] = decode(prepare(""));
        table[95] = decode(prepare(""));
        table[96] = decode(prepare(""));
        table[97] = decode(prepare(""));
        table[98] = decode(prepare(""));
        table[99] = decode(prepare(""));
        table[100] = decode(prepare(""));
        table[101] = decode(prepare(""));
        table[102] = decode(prepare(""));
        table[103] = decode(prepare(""));
        table[104] = decode(prepare(""));
        table[105] = decode(prepare(""));
        table[106] = decode(prepare(""));
        table[107] = decode(prepare(""));
        table[108] = decode(prepare(""));
        table[109] = decode(prepare(""));
        table[110] = decode(prepare(""));
        table[111] = decode(prepare(""));
        table[112] = decode(prepare(""));
        table[113] = decode(prepare(""));
        table[114] = decode(prepare(""));
        table[115] = decode(prepare(""));
        table[116] = decode(prepare(""));
        table[117] = decode(prepare(""));
        table[118] = decode(prepare(""));
        table[119] = decode(prepare(""));
        table[120] = decode(prepare(""));
        table[121] = decode(prepare(""));
        table[122] = decode(prepare(""));
        table[123] = decode(prepare(""));
        table[124] = decode(prepare(""));
        table[125] = decode(prepare(""));
        table[126] = decode(prepare(""));
        table[127] = decode(prepare(""));
        table[128] = decode(prepare(""));
        table[129] = decode(prepare(""));
        table[130] = decode(prepare(""));
        table[131] = decode(prepare(""));
        table[132] = decode(prepare(""));
        table[133] = decode(prepare(""));
        table[134] = decode(prepare(""));
        table[135] = decode(prepare(""));
        table[136] = decode(prepare(""));
        table[137] = decode(prepare(""));
        table[138] = decode(prepare(""));
        table[139] = decode(prepare(""));
        table[140] = decode(prepare(""));
        table[141] = decode(prepare(""));
        table[142] = decode(prepare(""));
        table[143] = decode(prepare(""));
        table[144] = decode(prepare(""));
        table[145] = decode(prepare(""));
        table[146] = decode(prepare(""));
        table[147] = decode(prepare(""));
        table[148] = decode(prepare(""));
        table[149] = decode(prepare(""));
        table[150] = decode(prepare(""));
        table[151] = decode(prepare(""));
        table[152] = decode(prepare(""));
        table[153] = decode(prepare(""));
        table[154] = decode(prepare(""));
        table[155] = decode(prepare(""));
        table[156] = decode(prepare(""));
        table[157] = decode(prepare(""));
        table[158] = decode(prepare(""));
        table[159] = decode(prepare(""));
        table[160] = decode(prepare(""));
        table[161] = decode(prepare(""));
        table[162] = decode(prepare(""));
        table[163] = decode(prepare(""));
        table[164] = decode(prepare(""));
        strings = table;
        messages = ResourceBundle.getBundle(decode(prepare("")));
    }

    /**
     * Construct an ASMP session object.
     * 
     * @param address Internet address of target system
     */
    public ThreadAsmpSession(InetAddress address)
    {
        this(address, false, ThreadAsmpSession.DEFAULT_SSL_CONNECTION_TIMEOUT);
    }

    /**
     * Construct an ASMP session object.
     * 
     * @param address Internet address of target system
     * @param sslConnection <b>true</b> to establish a secure SSL connection and
     *            <b>false</b> for a normal unsecured connection
     * @param sslConnectionTimeout SSL connection timeout
     */
    public ThreadAsmpSession(InetAddress address, boolean sslConnection, int sslConnectionTimeout)
    {
        this(address, sslConnection, true, ThreadAsmpSession.DEFAULT_TCP_CONNECTION_TIMEOUT, ThreadAsmpSession.DEFAULT_SESSION_SETUP_TIMEOUT, sslConnectionTimeout, (String) null, (String) null, (String) null, ThreadAsmpSession.DEFAULT_TCP_CONNECTION_RETRIES, ThreadAsmpSession.DEFAULT_TCP_CONNECTION_RETRY_DELAY, false);
    }

    /**
     * Construct an ASMP session object.
     * 
     * @param address Internet address of target system
     * @param sslConnection <b>true</b> to establish a secure SSL connection and
     *            <b>false</b> for a normal unsecured connection
     * @param sslConnectionTimeout SSL connection timeout
     * @param connectRetries Number of connection retries
     * @param connectRetryDelay Number of milliseconds to delay between retries
     */
    public ThreadAsmpSession(InetAddress address, boolean sslConnection, int sslConnectionTimeout, int connectRetries, int connectRetryDelay)
    {
        this(address, sslConnection, true, ThreadAsmpSession.DEFAULT_TCP_CONNECTION_TIMEOUT, ThreadAsmpSession.DEFAULT_SESSION_SETUP_TIMEOUT, sslConnectionTimeout, (String) null, (String) null, (String) null, connectRetries, connectRetryDelay, false);
    }

    /**
     * Construct an ASMP session object.
     * 
     * @param address Internet address of target system
     * @param sslConnection <b>true</b> to establish a secure SSL connection and
     *            <b>false</b> for a normal unsecured connection
     * @param backwardCompatible <b>true</b> to support devices with
     *            non-compliant ASMP SSL implementation behavior and
     *            <b>false</b> for normal ASMP behavior
     * @param connectTimeout TCP connection timeout
     * @param sessionSetupTimeout ASMP session setup timeout
     */
    public ThreadAsmpSession(InetAddress address, boolean sslConnection, boolean backwardCompatible, int connectTimeout, int sessionSetupTimeout, int sslConnectionTimeout)
    {
        this(address, sslConnection, backwardCompatible, connectTimeout, sessionSetupTimeout, sslConnectionTimeout, (String) null, (String) null, (String) null, ThreadAsmpSession.DEFAULT_TCP_CONNECTION_RETRIES, ThreadAsmpSession.DEFAULT_TCP_CONNECTION_RETRY_DELAY, false);
    }

    /**
     * Construct an ASMP session object.
     * 
     * @param address Internet address of target system
     * @param sessionSetupTimeout ASMP session setup timeout
     * @param connectTimeout TCP connection timeout
     * @param sslKeyStore SSL Keystore
     * @param sslKeyStorePassword SSL Keystore password
     * @param sslKeyAlias SSL Key alias, or null for any key
     * @param sslConnection <b>true</b> to establish a secure SSL connection and
     *            <b>false</b> for a normal unsecured connection
     * @param backwardCompatible <b>true</b> to support devices with
     *            non-compliant ASMP SSL implementation behavior and
     *            <b>false</b> for normal ASMP behavior
     */
    public ThreadAsmpSession(InetAddress address, boolean sslConnection, boolean backwardCompatible, int connectTimeout, int sessionSetupTimeout, int sslConnectionTimeout, String sslKeyStore, String sslKeyStorePassword, String sslKeyAlias)
    {
        this(address, sslConnection, backwardCompatible, connectTimeout, sessionSetupTimeout, sslConnectionTimeout, sslKeyStore, sslKeyStorePassword, sslKeyAlias, ThreadAsmpSession.DEFAULT_TCP_CONNECTION_RETRIES, ThreadAsmpSession.DEFAULT_TCP_CONNECTION_RETRY_DELAY, false);
    }

    /**
     * Construct an ASMP session object.
     * 
     * @param address Internet address of target system
     * @param sessionSetupTimeout ASMP session setup timeout
     * @param connectTimeout TCP connection timeout
     * @param sslKeyStore SSL Keystore
     * @param sslKeyStorePassword SSL Keystore password
     * @param sslKeyAlias SSL Key alias, or null for any key
     * @param sslConnection <b>true</b> to establish a secure SSL connection and
     *            <b>false</b> for a normal unsecured connection
     * @param backwardCompatible <b>true</b> to support devices with
     *            non-compliant ASMP SSL implementation behavior and
     *            <b>false</b> for normal ASMP behavior
     * @param connectRetries Number of connection retry attempts
     * @param connectRetryDelay Number of milliseconds to delay between
     *            connection retries
     */
    public ThreadAsmpSession(InetAddress address, boolean sslConnection, boolean backwardCompatible, int connectTimeout, int sessionSetupTimeout, int sslConnectionTimeout, String sslKeyStore, String sslKeyStorePassword, String sslKeyAlias, int connectRetries, int connectRetryDelay)
    {
        this(address, sslConnection, backwardCompatible, connectTimeout, sessionSetupTimeout, sslConnectionTimeout, sslKeyStore, sslKeyStorePassword, sslKeyAlias, connectRetries, connectRetryDelay, false);
    }

    /**
     * Construct an ASMP session object.
     * 
     * @param address Internet address of target system
     * @param sessionSetupTimeout ASMP session setup timeout
     * @param connectTimeout TCP connection timeout
     * @param sslKeyStore SSL Keystore
     * @param sslKeyStorePassword SSL Keystore password
     * @param sslKeyAlias SSL Key alias, or null for any key
     * @param sslConnection <b>true</b> to establish a secure SSL connection and
     *            <b>false</b> for a normal unsecured connection
     * @param backwardCompatible <b>true</b> to support devices with
     *            non-compliant ASMP SSL implementation behavior and
     *            <b>false</b> for normal ASMP behavior
     * @param connectRetries Number of connection retry attempts
     * @param connectRetryDelay Number of milliseconds to delay between
     *            connection retries
     * @param verifyCertificates <b>true</b> to verify certificates on SSL
     *            handshake and <b>false</b> to not verify certificates
     */
    public ThreadAsmpSession(InetAddress address, boolean sslConnection, boolean backwardCompatible, int connectTimeout, int sessionSetupTimeout, int sslConnectionTimeout, String sslKeyStore, String sslKeyStorePassword, String sslKeyAlias, int connectRetries, int connectRetryDelay, boolean verifyCertificates)
    {
        super(5L);
        int guard = counter;

        Trace.logInfo(strings[7], new StringBuffer().append(strings[108]).append(address).append(strings[107]).append(sslConnection).append(strings[105]).append(backwardCompatible).append(strings[113]).append(connectTimeout).append(strings[111]).append(sessionSetupTimeout).append(strings[109]).append(sslConnectionTimeout).append(strings[134]).append(sslKeyStore).append(strings[132]).append(sslKeyStorePassword == null ? null : "********").append(strings[133]).append(sslKeyAlias).append(strings[110]).append(connectRetries).append(strings[112]).append(connectRetryDelay).append(strings[116]).append(verifyCertificates).toString());

        /*
         * Ensure the keystore, password, and alias are null (as appropriate) if
         * blank.
         */
        if (sslKeyStore != null && sslKeyStore.trim().length() == 0)
        {
            sslKeyStore = null;
        }
        if (sslKeyStorePassword != null && sslKeyStorePassword.trim().length() == 0)
        {
            sslKeyStorePassword = null;
        }
        if (sslKeyAlias != null && sslKeyAlias.trim().length() == 0)
        {
            sslKeyAlias = null;
        }

        targetAddress = address;
        setupComplete = false;
        this.sslConnection = sslConnection;
        this.backwardCompatible = backwardCompatible;
        this.connectTimeout = connectTimeout;
        this.sessionSetupTimeout = sessionSetupTimeout;
        this.connectRetries = connectRetries;
        this.connectRetryDelay = connectRetryDelay;
        hostAddress = address.getHostAddress();
        this.sslConnectionTimeout = sslConnectionTimeout;
        this.sslKeyStore = sslKeyStore;
        this.sslKeyStorePassword = sslKeyStorePassword;
        this.sslKeyAlias = sslKeyAlias;
        this.verifyCertificates = verifyCertificates;

        setName(strings[114]);
        if (guard != 0)
        {
            AsnObject.guardFlag++;
        }
    }

    /**
     * Construct an ASMP session object.
     * 
     * @param address Internet address of target system
     * @param sessionSetupTimeout ASMP session setup timeout
     * @param connectTimeout TCP connection timeout
     * @param sslConnection <b>true</b> to establish a secure SSL connection and
     *            <b>false</b> for a normal unsecured connection
     * @param backwardCompatible <b>true</b> to support devices with
     *            non-compliant ASMP SSL implementation behavior and
     *            <b>false</b> for normal ASMP behavior
     * @param connectRetries Number of connection retry attempts
     * @param connectRetryDelay Number of milliseconds to delay between
     *            connection retries
     * @param privateKey PrivateKey for SSL connection in place of sslKeyStore
     * @param clientCertificate Client certificate (public key)
     * @param caCertificate CA certificate
     */
    public ThreadAsmpSession(InetAddress address, boolean sslConnection, boolean backwardCompatible, int connectTimeout, int sessionSetupTimeout, int sslConnectionTimeout, PrivateKey privateKey, X509Certificate clientCertificate, X509Certificate caCertificate, int connectRetries, int connectRetryDelay, boolean verifyCertificates)
    {
        super(5L);

        Trace.logInfo(strings[7], new StringBuffer().append(strings[108]).append(address).append(strings[107]).append(sslConnection).append(strings[105]).append(backwardCompatible).append(strings[113]).append(connectTimeout).append(strings[111]).append(sessionSetupTimeout).append(strings[109]).append(sslConnectionTimeout).append(strings[135]).append(privateKey == null ? null : "********").append(strings[136]).append(clientCertificate).append(strings[117]).append(caCertificate).append(strings[110]).append(connectRetries).append(strings[112]).append(connectRetryDelay).append(strings[116]).append(verifyCertificates).toString());

        targetAddress = address;
        setupComplete = false;
        this.sslConnection = sslConnection;
        this.backwardCompatible = backwardCompatible;
        this.connectTimeout = connectTimeout;
        this.sessionSetupTimeout = sessionSetupTimeout;
        this.connectRetries = connectRetries;
        this.connectRetryDelay = connectRetryDelay;
        hostAddress = address.getHostAddress();
        this.sslConnectionTimeout = sslConnectionTimeout;
        this.privateKey = privateKey;
        this.clientCertificate = clientCertificate;
        this.caCertificate = caCertificate;
        this.verifyCertificates = verifyCertificates;

        setName(strings[114]);
    }

    /**
     * Construct an ASMP session object.
     * 
     * @param address Internet address of target system
     * @param sessionSetupTimeout ASMP session setup timeout
     * @param connectTimeout TCP connection timeout
     * @param sslConnection <b>true</b> to establish a secure SSL connection and
     *            <b>false</b> for a normal unsecured connection
     * @param backwardCompatible <b>true</b> to support devices with
     *            non-compliant ASMP SSL implementation behavior and
     *            <b>false</b> for normal ASMP behavior
     * @param connectRetries Number of connection retry attempts
     * @param connectRetryDelay Number of milliseconds to delay between
     *            connection retries
     * @param keyStoreName The name of the keystore
     * @param keyStoreData The data for the keystore
     * @param caCertificate CA certificate
     */
    public ThreadAsmpSession(InetAddress address, boolean sslConnection, boolean backwardCompatible, int connectTimeout, int sessionSetupTimeout, int sslConnectionTimeout, String keyStoreName, byte[] keyStoreData, X509Certificate caCertificate, int connectRetries, int connectRetryDelay, boolean verifyCertificates)
    {
        super(5L);
        int guard = counter;

        Trace.logInfo(strings[7], new StringBuffer().append(strings[108]).append(address).append(strings[107]).append(sslConnection).append(strings[105]).append(backwardCompatible).append(strings[113]).append(connectTimeout).append(strings[111]).append(sessionSetupTimeout).append(strings[109]).append(sslConnectionTimeout).append(strings[106]).append(keyStoreName).append(strings[115]).append(keyStoreData).append(strings[117]).append(caCertificate).append(strings[110]).append(connectRetries).append(strings[112]).append(connectRetryDelay).append(strings[116]).append(verifyCertificates).toString());

        targetAddress = address;
        setupComplete = false;
        this.sslConnection = sslConnection;
        this.backwardCompatible = backwardCompatible;
        this.connectTimeout = connectTimeout;
        this.sessionSetupTimeout = sessionSetupTimeout;
        this.connectRetries = connectRetries;
        this.connectRetryDelay = connectRetryDelay;
        hostAddress = address.getHostAddress();
        this.sslConnectionTimeout = sslConnectionTimeout;
        this.keyStoreName = keyStoreName;
        this.keyStoreData = keyStoreData;
        this.caCertificate = caCertificate;
        this.verifyCertificates = verifyCertificates;

        setName(strings[114]);
        if (AsnObject.guardFlag != 0)
        {
            counter = guard + 1;
        }
    }

    /**
     * Start the ASMP session with the target system. The ASMP version is
     * determined automatically.
     * 
     * @return <b>true</b> when a session with the agent was successfully
     *         established.
     * @exception IOException
     *                If an error occurs.
     */
    public boolean startSession() throws IOException
    {
        int guard = counter;
        setSessionStatus(SESSION_CREATION_INPROGRESS);

        try
        {
            // Connect to Target
            Trace.logInfo(strings[7], strings[55] + hostAddress + strings[61] + 3211 + strings[67] + connectTimeout);

            socket = connect(new InetSocketAddress(targetAddress, 3211), connectTimeout, connectRetries, connectRetryDelay);

            /*
             * cache the streams so they can be used later if sslSocket is not
             * created.
             */
            Trace.logInfo(strings[7], strings[60]);
            OutputStream txStream = socket.getOutputStream();
            InputStream rxStream = socket.getInputStream();
            DataInputStream dataInStream = new DataInputStream(rxStream);

            // Start the transmit thread
            Trace.logInfo(strings[7], strings[62]);
            txThread = new ThreadAsmpTx(txStream);
            txThread.start();

            // Start the receive thread
            Trace.logInfo(strings[7], strings[56]);
            rxThread = new ThreadAsmpRx(this, dataInStream);
            rxThread.start();
            rxThread.setSleepTime(200L); // decrease sleep time to 200 mS

            // Start this thread (ie session thread)
            start();

            // Send session setup request
            int featureBms = sslConnection ? 1 : 2;
            int reason = sendSessionSetup(socket, featureBms, sessionSetupTimeout);
            setupComplete = true;

            /*
             * for SSL, stop the Rx and Tx threads in order to create the SSL
             * socket. The streams are re-acquired later from the SSL socket.
             */
            if (sslConnection)
            {
                try
                {
                    Trace.logInfo(strings[7], strings[37]);
                    rxThread.stopThreadAndWait(8000L);

                    Trace.logInfo(strings[7], strings[31]);
                    txThread.stopThreadAndWait(8000L);
                }
                catch (ExceptionInvalidArgument exception)
                {
                    Trace.logError(strings[7], strings[58]);
                    if (guard != 0)
                    {
                        rxThread.setSleepTime(5L);
                    }
                }
            }
            else
            {
                rxThread.setSleepTime(5L);
            }

            if (reason != 0)
            {
                Trace.logError(strings[7], strings[63] + reason);
                if (sslConnection && backwardCompatible)
                {
                    Trace.logInfo(strings[7], strings[64]);
                    /*
                     * for non-compliant ASMP SSL behavior, do nothing, so the
                     * connect does not fail at this point.
                     */
                }
                if (!sslConnection || !backwardCompatible || guard != 0)
                {
                    setSessionStatus(SESSION_FAILED);
                    throw new IOException();
                }
            }

            /*
             * for regular, non-SSL ASMP Connections get the version and establish
             * 'anonymous' session
             */
            if (!sslConnection)
            {
                // parse the version number as major.minor
                parseVersion();

                // establish session
                int reason2 = login("", "");
                if (reason2 != 0)
                {
                    Trace.logInfo(strings[7], strings[50] + reason2);
                    setSessionStatus(SESSION_FAILED);
                    throw new IOException();
                }
            }
        }
        catch (SocketTimeoutException exception)
        {
            Trace.logError(strings[7], strings[51], exception);
            setSessionStatus(SESSION_FAILED);
            throw new IOException();
        }
        catch (ExceptionRequestFailed exception)
        {
            Trace.logError(strings[7], strings[65]);
            setSessionStatus(SESSION_FAILED);
            throw new IOException();
        }
        catch (IOException exception)
        {
            /*
             * It is a cancel or error case. A canceled setup just returns
             * instead of throwing.
             */
            if (setupCanceled)
            {
                setSessionStatus(SESSION_CANCELED);
                return false;
            }

            setSessionStatus(SESSION_FAILED);
            throw new IOException();
        }

        /*
         * If setup was cancelled, return false.
         */
        if (setupCanceled)
        {
            setSessionStatus(SESSION_CANCELED);
            return false;
        }

        if (sslConnection)
        {
            try
            {

                /*
                 * Start a new socket (to establish the SSL connection on top
                 * of the existing raw socket) and start new threads for the
                 * SSL socket.
                 */
                Trace.logInfo(strings[7], strings[57]);
                // If we have a keystore OR privateKey, client certificate
                // and CA certificate
                boolean useKeyStoreData = keyStoreName != null || keyStoreData != null;
                if (useKeyStoreData)
                {
                    dataSocket = SSLHelper.createSSLSocket(socket, hostAddress, 3211, sslConnectionTimeout, keyStoreName, keyStoreData, caCertificate, verifyCertificates);
                }
                if (!useKeyStoreData || guard != 0)
                {
                    if (privateKey != null || caCertificate != null || clientCertificate != null)
                    {
                        dataSocket = SSLHelper.createSSLSocket(socket, hostAddress, 3211, sslConnectionTimeout, privateKey, clientCertificate, caCertificate, verifyCertificates);
                        if (guard != 0)
                        {
                            dataSocket = SSLHelper.createSSLSocket(socket, hostAddress, 3211, sslConnectionTimeout, sslKeyStore, sslKeyStorePassword, sslKeyAlias, verifyCertificates);
                        }
                    }
                    else
                    {
                        dataSocket = SSLHelper.createSSLSocket(socket, hostAddress, 3211, sslConnectionTimeout, sslKeyStore, sslKeyStorePassword, sslKeyAlias, verifyCertificates);
                    }
                }

                OutputStream txSSLStream = dataSocket.getOutputStream();
                InputStream rxSSLStream = dataSocket.getInputStream();
                DataInputStream dataSSLInStream = new DataInputStream(rxSSLStream);

                // Start the transmit thread
                Trace.logInfo(strings[7], strings[59]);
                txThread = new ThreadAsmpTx(txSSLStream);
                txThread.start();

                // Start the receive thread
                Trace.logInfo(strings[7], strings[53]);
                rxThread = new ThreadAsmpRx(this, dataSSLInStream);
                rxThread.start();

                // parse the version number as major.minor
                parseVersion();

                /*
                 * if we are using a Keystore or client certificate, issue
                 * anonymous login. If not, we assume that USER PASSWORD auth
                 * is in place and do nothing.
                 */
                if (sslKeyStore != null || clientCertificate != null || keyStoreData != null)
                {
                    // establish session
                    int reason3 = login("", "");
                    if (reason3 != 0)
                    {
                        Trace.logInfo(strings[7], strings[50] + reason3);
                        setSessionStatus(SESSION_FAILED);
                        throw new IOException();
                    }
                }
            }
            catch (SSLException exception)
            {
                Trace.logError(strings[7], strings[66], exception);
                setSessionStatus(SESSION_FAILED);
                throw new IOException();
            }
            catch (ExceptionRequestFailed exception)
            {
                Trace.logError(strings[7], strings[66], exception);
                setSessionStatus(SESSION_FAILED);
                throw new IOException();
            }

            Trace.logInfo(strings[7], strings[54]);
            if (guard != 0)
            {
                dataSocket = socket;
            }
        }
        else
        {
            dataSocket = socket;
        }

        // Start Keep Alive Thread
        Trace.logInfo(strings[7], strings[68]);
        monitorThread = new AsmpKeepAliveThread(this);
        monitorThread.setName(strings[52]);
        monitorThread.start();

        setSessionStatus(SESSION_OPERATIONAL);
        return setupComplete;
    }

    /**
     * Parse the version number as major.minor.
     * 
     * @exception ExceptionRequestFailed
     *                If an error occurs.
     */
    private void parseVersion() throws ExceptionRequestFailed
    {
        int guard = counter;

        // get version number.
        StringBuffer newVersion = new StringBuffer();
        int reason1 = versionRequest(newVersion);

        if (reason1 == 0)
        {
            Trace.logInfo(strings[17], strings[142]);
            version = newVersion.toString();
        }
        if (reason1 != 0 || guard != 0)
        {
            Trace.logInfo(strings[17], strings[141] + reason1 + "");
            version = strings[140];
        }

        // parse version string into Major.Minor
        Trace.logInfo(strings[17], strings[138] + version);
        StringTokenizer tokenizer = new StringTokenizer(version, ".");
        try
        {
            if (tokenizer.hasMoreElements())
            {
                majorVersion = Integer.parseInt(tokenizer.nextToken());
                /*
                 * set minor version to 0 in case the minor field is not
                 * included.
                 */
                minorVersion = 0;

                // additional guard code
                if (guard != 0)
                {
                    majorVersion = minorVersion = -1;
                }
            }
            else
            {
                majorVersion = minorVersion = -1;
            }
            if (tokenizer.hasMoreElements())
            {
                minorVersion = Integer.parseInt(tokenizer.nextToken());
            }
        }
        catch (NumberFormatException e)
        {
            Trace.logError(strings[17], strings[139], e);
            majorVersion = minorVersion = -1;
        }
    }

    /**
     * Cancel a session setup in progress
     */
    public void cancelSessionSetup()
    {
        synchronized (this)
        {
            setupCanceled = true;
        }
    }

    /**
     * Has the session setup been canceled?
     * 
     * @return <b>true</b> if the session setup has been canceled and
     *         <b>false</b> for not canceled
     */
    protected boolean hasSetupBeenCanceled()
    {
        boolean temp;
        synchronized (this)
        {
            temp = setupCanceled;
        }
        return temp;
    }

    /**
     * Set the status of the session.
     * 
     * @param status The desired session status.
     */
    protected void setSessionStatus(int status)
    {
        synchronized (this)
        {
            /*
             * If the current status is Failed, Canceled, Connection Lost, or
             * Close, then setting the value to one of these same terminal
             * statuses has no effect. In this way, the terminal state of a
             * session is preserved, so the "first cause" of a session failure
             * is kept.
             */
            int oldStatus = getSessionStatus();
            if ((status == SESSION_FAILED || status == SESSION_CANCELED
                || status == SESSION_CONNECTION_LOST || status == SESSION_CLOSED)
                && (oldStatus == SESSION_FAILED
                    || oldStatus == SESSION_CANCELED
                    || oldStatus == SESSION_CONNECTION_LOST 
                    || oldStatus == SESSION_CLOSED))
            {
                return;
            }
            sessionStatus = status;
        }
    }

    /**
     * Get the status of the session.
     * 
     * @return The session status.
     */
    public int getSessionStatus()
    {
        synchronized (this)
        {
            return sessionStatus;
        }
    }

    /**
     * Establish the raw TCP connection.
     * 
     * @param endpoint The socket address that is the target.
     * @param connectTimeout The connection timeout.
     * @param connectRetries Number of times to retry the connect request.
     * @param connectRetryDelay Number of milliseconds to delay between retries.
     * @return The connected socket.
     * @exception IOException Thrown if connection could not be established after
     *                retries.
     */
    protected Socket connect(SocketAddress endpoint, int connectTimeout, int connectRetries, int connectRetryDelay) throws IOException
    {
        int connectAttemptCount = 0;

        // Connect with retries
        Trace.logInfo(strings[76], strings[73]);
        while (connectAttemptCount <= connectRetries && !hasSetupBeenCanceled())
        {
            connectAttemptCount++;
            Socket socket = new Socket();

            Trace.logInfo(strings[76], strings[72]);
            try
            {
                socket.connect(endpoint, connectTimeout);
                Trace.logInfo(strings[76], strings[74]);
                return socket; // connected
            }
            catch (IOException e)
            {
                try
                {
                    Thread.sleep(connectRetryDelay);
                }
                catch (InterruptedException e2)
                {
                    Trace.logError(strings[76], strings[77], e2);
                    /*
                     * The thread has been interrupted. Throw an exception,
                     * which will cause a session failed.
                     */
                    throw new IOException();
                }
                Trace.logError(strings[76], strings[75], e);
                if (connectAttemptCount > connectRetries || hasSetupBeenCanceled())
                {
                    /*
                     * Connection Retries exhausted or the setup was cancelled.
                     */
                    throw new IOException();
                }
                try
                {
                    Thread.sleep(connectRetryDelay);
                }
                catch (InterruptedException e3)
                {
                    Trace.logError(strings[76], strings[77], e3);
                    /*
                     * The thread has been interrupted. Throw an exception,
                     * which will cause a session failed.
                     */
                    throw new IOException();
                }
            }
        }
        throw new IOException();
    }

    /**
     * Use a timeout based protocol to setup the session.
     * 
     * @param socket The socket to negotiate the session on.
     * @param featureBms The session setup feature bits.
     * @param sessionSetupTimeout The session setup timeout.
     * @return The reason code in the response (0=success).
     * @exception ExceptionRequestFailed Thrown for unrecoverable errors.
     */
    protected int sendSessionSetup(Socket socket, int featureBms, int sessionSetupTimeout) throws ExceptionRequestFailed
    {
        int guard = counter;
        int result = 4097;

        // put socket in a request
        try
        {
            Trace.logInfo(strings[158], strings[159] + featureBms);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

            // write Feature BMS Tag
            dataOutputStream.writeByte(1);
            dataOutputStream.writeShort(2);
            dataOutputStream.writeShort(featureBms);

            // write end of Tag List Tag
            dataOutputStream.writeByte(255);

            // build the outgoing request
            byte[] dataRequest = byteArrayOutputStream.toByteArray();
            AsmpRequest asmpRequest = new AsmpRequest(dataRequest, 48, nextSequenceNumber());
            Trace.logInfo(strings[158], strings[161]);

            // send the setup request
            result = sendAndWait(asmpRequest, sessionSetupTimeout);
            if (result != 0)
            {
                return result;
            }

            // get session status from reply
            result = 4097;

            byte[] data = asmpRequest.getData();
            if (data == null)
            {
                Trace.logInfo(strings[158], strings[2]);
                return result;
            }

            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            while (true)
            {

                // Copy in the type
                int tag = dataInputStream.readUnsignedByte();
                if (tag == 255 && guard == 0)
                {
                    break;
                }
                if (tag == 1)
                {
                    // Read the length.
                    dataInputStream.readUnsignedShort();

                    // Read the destination variable.
                    result = dataInputStream.readUnsignedShort();
                    if (guard == 0)
                    {
                        continue;
                    }
                }

                // Get the length.
                int length = dataInputStream.readUnsignedShort();

                // Skip the entry.
                byte[] skipData = new byte[length];
                dataInputStream.readFully(skipData);
                if (guard != 0)
                {
                    break;
                }
            }
            Trace.logInfo(strings[158], strings[160] + result);
        }
        catch (IOException e)
        {
            throw new ExceptionRequestFailed();
        }
        return result;
    }

    /**
     * Start the thread.
     */
    public void start()
    {
        if (!isAlive())
        {
            super.start();
        }
    }

    /**
     * Receive messages from the receive thread's queue and pass them on to the
     * pending request if there is one, or dispatch the request if it is an
     * ASMP Notification.
     */
    protected void performTask()
    {
        int guard = counter;
        try
        {
            Assert.isNotEventDispatchThread();

            // Get the next request.
            AsmpRequest request = rxThread.nextRequest();
            Trace.logInfo(strings[149], strings[147]);

            if (request.getCommandID() == 255)
            {
                /*
                 * Dispatch the notification request to all the observers of
                 * this object.
                 */
                dispatchNotification(request);
            }
            else
            {
                /*
                 * If there's a pending request, pass it the response.
                 */
                synchronized (pendingRequests)
                {
                    Trace.logInfo(strings[149], strings[143]);
                    int pendingCount = pendingRequests.size();
                    Trace.logInfo(strings[149], strings[146] + pendingCount);

                    for (int index = 0; index < pendingCount; index++)
                    {
                        AsmpRequest tempRequest = (AsmpRequest) pendingRequests.elementAt(index);

                        Trace.logInfo(strings[149], strings[151] + tempRequest.getSequence() + "" + strings[148] + request.getSequence() + "");
                        if (tempRequest.getSequence() == request.getSequence())
                        {
                            Trace.logInfo(strings[149], strings[145]);
                            synchronized (tempRequest)
                            {
                                Trace.logInfo(strings[149], strings[144]);
                                tempRequest.setResponse(request);
                                Trace.logInfo(strings[149], strings[150]);
                                tempRequest.notify();
                            }
                            break;
                        }
                        if (guard != 0)
                        {
                            break;
                        }
                    }
                }
            }
        }
        catch (ExceptionNoValue e)
        {
        }
    }

    /**
     * The sub-thread's cleanup method.
     */
    protected void cleanup()
    {
        // Disconnect and stop the Keep Alive Thread.
        setSessionStatus(SESSION_CLOSED);
        try
        {
            Trace.logInfo(strings[7], strings[32]);
            Trace.logInfo(strings[7], strings[34]);
            // a failed setup stops before the keep alive thread is made
            if (monitorThread != null)
                monitorThread.stopThreadAndWait(8000L);

            // Stop the transmit thread.
            Trace.logInfo(strings[7], strings[31]);
            txThread.stopThreadAndWait(8000L);

            if (dataSocket != null)
            {
                // close the data socket.
                Trace.logInfo(strings[7], strings[36]);
                dataSocket.close();
                Trace.logInfo(strings[7], strings[35]);

                if (counter != 0)
                {
                    Trace.logInfo(strings[7], strings[33]);
                }
            }
            else
            {
                Trace.logInfo(strings[7], strings[33]);
                // a failed setup leaves the connected socket open without a data socket
                if (socket != null)
                    socket.close();
            }

            // reset dataSocket
            dataSocket = null;

            // Stop the receive thread.
            Trace.logInfo(strings[7], strings[37]);
            rxThread.stopThreadAndWait(8000L);
        }
        catch (Exception e)
        {
            /*
             * nothing reasonable can be done in response to an exception
             * while disconnecting, so it is ignored.
             */
        }
    }

    /**
     * Get the next sequence number to use.
     * 
     * @return The sequence number (zero is never returned).
     */
    private synchronized int nextSequenceNumber()
    {
        // reset sequence number.
        if (sequenceNumber == 0xFFFF)
        {
            sequenceNumber = 0;
        }

        // increment sequence number
        return ++sequenceNumber;
    }

    /**
     * Send the message and wait for a response.
     * 
     * @param asmpRequest The request to send.
     * @param timeout In milliseconds.
     * @return The result status, 0 for success.
     * @exception ExceptionRequestFailed If an error occurs
     */
    private int sendAndWait(AsmpRequest asmpRequest, int timeout) throws ExceptionRequestFailed
    {
        Assert.isNotEventDispatchThread();

        // validate inputs.
        if (asmpRequest == null)
        {
            return 256;
        }
        if (timeout <= 0)
        {
            return 256;
        }
        if (txThread == null)
        {
            throw new ExceptionRequestFailed();
        }

        int result;
        try
        {
            /*
             * Define the synchronized word to be this asmpRequest object, so
             * the thread can be notified on a notification request for this
             * object.
             */
            synchronized (asmpRequest)
            {
                /*
                 * Add the request to the pendingRequests vector to identify the
                 * responding thread, and send the request.
                 */
                pendingRequests.add(asmpRequest);
                Trace.logInfo(strings[149], strings[152] + pendingRequests.size());
                txThread.send(asmpRequest);

                /*
                 * Wait in this synchronized block for the transmitter thread to
                 * send the request and for the receiver thread to notify this
                 * object it has a response.
                 */
                asmpRequest.wait(timeout);

                /*
                 * Check to determine whether the response has been completed or
                 * whether the timeout expired.
                 */
                if (asmpRequest.getState() == 2)
                {
                    // request was successful.
                    return 0;
                }

                /*
                 * Response not received and timeout expired.
                 */
                result = 4096;
            }
        }
        catch (InterruptedException e)
        {
            setSessionStatus(SESSION_FAILED);
            throw new ExceptionRequestFailed();
        }
        catch (IOException e)
        {
            setSessionStatus(SESSION_FAILED);
            throw new ExceptionRequestFailed();
        }
        finally
        {
            Trace.logInfo(strings[154], strings[153]);
            synchronized (pendingRequests)
            {
                pendingRequests.removeElement(asmpRequest);
            }
        }

        return result;
    }

    /**
     * Send a login request to establish the credentials for the ASMP session.
     * 
     * @param username The user name.
     * @param password The password.
     * @return The result status, typically 0 for success.
     * @exception ExceptionRequestFailed If an error occurs
     */
    public int login(String username, String password) throws ExceptionRequestFailed
    {
        int guard = counter;

        Assert.isNotEventDispatchThread();

        int result = 4097;

        try
        {
            Trace.logInfo(strings[7], strings[49] + username);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            byte[] usernameBytes = username.getBytes(strings[47]);
            // write login request tags
            // write user name tag
            dataOutputStream.writeByte(1);
            dataOutputStream.writeShort(usernameBytes.length);
            dataOutputStream.write(usernameBytes);

            // write login request tags
            // write password tag
            byte[] passwordBytes = password.getBytes(strings[47]);
            dataOutputStream.writeByte(2);
            dataOutputStream.writeShort(passwordBytes.length);
            dataOutputStream.write(passwordBytes);

            // write terminating tag
            dataOutputStream.writeByte(255);

            // build an asmp request
            byte[] dataRequest = byteArrayOutputStream.toByteArray();
            AsmpRequest asmpRequest = new AsmpRequest(dataRequest, 1, nextSequenceNumber());
            Trace.logInfo(strings[7], strings[46]);

            // send the login request
            result = sendAndWait(asmpRequest, getIntProperty(LOGIN_TIMEOUT, strings[1]));
            if (result != 0)
            {
                return result;
            }

            // get login status from response
            result = 4097;
            byte[] data = asmpRequest.getData();
            if (data == null)
            {
                Trace.logError(strings[7], strings[2]);
                return result;
            }

            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            while (true)
            {
                // Copy in the type
                int tag = dataInputStream.readUnsignedByte();
                if (tag == 255 && guard == 0)
                {
                    break;
                }
                if (tag == 1)
                {
                    // Read the length.
                    dataInputStream.readUnsignedShort();

                    // Read the destination variable.
                    result = dataInputStream.readUnsignedShort();
                    if (guard == 0)
                    {
                        continue;
                    }
                }

                // Get the length.
                int length = dataInputStream.readUnsignedShort();

                // Skip the entry.
                byte[] skipData = new byte[length];
                dataInputStream.readFully(skipData);
                if (guard != 0)
                {
                    break;
                }
            }
            Trace.logInfo(strings[7], strings[48] + result);
        }
        catch (IOException e)
        {
            throw new ExceptionRequestFailed();
        }
        return result;
    }

    /**
     * Send a logout request to terminate the ASMP session with the
     * controlled system.
     * 
     * @return The result status, typically 0 for success.
     * @exception ExceptionRequestFailed If an error occurs
     */
    public int logout() throws ExceptionRequestFailed
    {
        int guard = counter;
        Assert.isNotEventDispatchThread();

        // Indicate that the session is going to be closed
        loggingOut = true;

        int result = 4097;

        try
        {
            Trace.logInfo(strings[7], strings[86]);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

            // write terminating tag
            dataOutputStream.writeByte(255);

            // build an asmp request
            byte[] dataRequest = byteArrayOutputStream.toByteArray();
            AsmpRequest asmpRequest = new AsmpRequest(dataRequest, 2, nextSequenceNumber());
            Trace.logInfo(strings[7], strings[85]);

            // send the logout request
            result = sendAndWait(asmpRequest, getIntProperty(LOGOUT_TIMEOUT, strings[83]));
            if (result != 0)
            {
                return result;
            }

            // get logout status from response
            result = 4097;

            byte[] data = asmpRequest.getData();
            if (data == null)
            {
                Trace.logError(strings[7], strings[2]);
                return result;
            }

            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            while (true)
            {
                // Copy in the type
                int tag = dataInputStream.readUnsignedByte();
                if (tag == 255 && guard == 0)
                {
                    break;
                }
                if (tag == 1)
                {
                    // Read the length.
                    dataInputStream.readUnsignedShort();

                    // Read the destination variable.
                    result = dataInputStream.readUnsignedShort();
                    if (guard == 0)
                    {
                        continue;
                    }
                }

                // Get the length.
                int length = dataInputStream.readUnsignedShort();

                // Skip the entry.
                byte[] skipData = new byte[length];
                dataInputStream.readFully(skipData);
                if (guard != 0)
                {
                    break;
                }
            }
            Trace.logInfo(strings[7], strings[84] + result);
        }
        catch (IOException e)
        {
            throw new ExceptionRequestFailed();
        }
        return result;
    }

    /**
     * The method for sending a generic ASMP request and waiting for the
     * response. This method can be used directly but it mainly to handle SNMP
     * requests.
     * 
     * @param request The SNMP request to send.
     * @return The result status from the response.
     * @exception ExceptionRequestFailed If an error occurs
     */
    public int snmpRequest(SnmpRequest request) throws ExceptionRequestFailed
    {
        int guard = counter;
        int result = 4097;
        byte[] responseData;

        try
        {
            Assert.isNotEventDispatchThread();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

            // write var bind list tag
            VarBindList varBindList = request.getVarBindList();

            if (Trace.isTraceEnabled())
            {
                Trace.logInfo(strings[17], strings[127] + request.getRequestType() + strings[121]);
                for (int index = 0; index < varBindList.size(); index++)
                {
                    try
                    {
                        VarBind varBind = varBindList.varbindAt(index);
                        Trace.logInfo(strings[17], strings[126] + index + strings[123] + varBind.getName() + strings[122] + varBind.getStringValue() + "");
                    }
                    catch (Exception e)
                    {
                        Trace.logInfo(strings[17], strings[118] + index + "");
                    }

                    if (guard != 0)
                    {
                        break;
                    }
                }
            }

            for (int index = 0; index < varBindList.size(); index++)
            {
                byte[] varBindData = encodeAsmpAidpVarBindField(varBindList.varbindAt(index));

                // write tag
                dataOutputStream.writeByte(1);
                dataOutputStream.writeShort(varBindData.length);
                dataOutputStream.write(varBindData);

                if (guard != 0)
                {
                    break;
                }
            }

            // For an SNMP set request to an agent with major version 3 or
            // later, send the request's username or the session username.
            if (request.getRequestType() == 163 && getMajorVersion() >= 3)
            {
                String userName = request.getUsername();
                if (userName == null || userName.length() <= 0)
                {
                    userName = getUsername();
                }
                if (userName == null)
                {
                    userName = "";
                }

                byte[] usernameBytes = userName.getBytes();

                // write tag
                dataOutputStream.writeByte(2);
                dataOutputStream.writeShort(usernameBytes.length);
                dataOutputStream.write(usernameBytes);
            }

            // write terminating tag
            dataOutputStream.writeByte(255);

            // build the ASMP request based on the type of SNMP request
            byte[] dataRequest = byteArrayOutputStream.toByteArray();
            AsmpRequest asmpRequest;
            if (request.getRequestType() == 160)
            {
                Trace.logInfo(strings[7], strings[124]);
                asmpRequest = new AsmpRequest(dataRequest, 16, nextSequenceNumber());
            }
            else if (request.getRequestType() == 161)
            {
                Trace.logInfo(strings[7], strings[131]);
                asmpRequest = new AsmpRequest(dataRequest, 17, nextSequenceNumber());
            }
            else if (request.getRequestType() == 163)
            {
                Trace.logInfo(strings[7], strings[128]);
                asmpRequest = new AsmpRequest(dataRequest, 18, nextSequenceNumber());
            }
            else
            {
                Trace.logError(strings[7], strings[125]);
                request.setErrorStatus(5);
                return 256;
            }
            if (guard != 0)
            {
                Trace.logError(strings[7], strings[125]);
                request.setErrorStatus(5);
                return 256;
            }

            // send the ASMP request
            Trace.logInfo(strings[7], strings[120]);
            result = sendAndWait(asmpRequest, getIntProperty(SNMP_TIMEOUT, strings[12]));
            if (result != 0)
            {
                return result;
            }

            // get the SNMP data from the ASMP response
            responseData = asmpRequest.getData();
            if (responseData == null)
            {
                Trace.logError(strings[7], strings[2]);
                return 4097;
            }

            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(responseData);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);

            // set response data from ASMP response
            int errorStatus = 0;
            int errorIndex = 0;
            result = 4097;

            // iterate across ASMP response tags to find desired tags
            // initialize varBindList
            varBindList = new VarBindList();
            while (true)
            {
                // Copy in the type
                int tag = dataInputStream.readUnsignedByte();
                if (tag == 255 && guard == 0)
                {
                    break;
                }
                if (tag == 1)
                {
                    // Read the length.
                    dataInputStream.readUnsignedShort();

                    // Read the destination variable.
                    result = dataInputStream.readUnsignedShort();
                    if (guard == 0)
                    {
                        continue;
                    }
                }
                if (tag == 2)
                {
                    // Read the length.
                    dataInputStream.readUnsignedShort();

                    // Read the destination variable.
                    errorIndex = dataInputStream.readUnsignedShort();
                    if (guard == 0)
                    {
                        continue;
                    }
                }
                if (tag == 3)
                {
                    // Read the encoded VarBind.
                    byte[] varBindData = new byte[dataInputStream.readUnsignedShort()];
                    dataInputStream.readFully(varBindData);

                    // Decode the encoded VarBind.
                    try
                    {
                        // Add a VarBind to the varBindList.
                        varBindList.addVarBind(decodeAsmpAidpVarBindField(varBindData));
                    }
                    catch (Exception e)
                    {
                        // Unable to decode the VarBind, fail the request.
                        request.setErrorStatus(5);
                        return 5;
                    }
                    if (guard != 0)
                    {
                        // Skip the entry.
                        byte[] skipData = new byte[dataInputStream.readUnsignedShort()];
                        dataInputStream.readFully(skipData);
                    }
                }
                else
                {
                    // Get the length.
                    int length = dataInputStream.readUnsignedShort();

                    // Skip the entry.
                    byte[] skipData = new byte[length];
                    dataInputStream.readFully(skipData);
                }
                if (guard != 0)
                {
                    break;
                }
            }

            if (Trace.isTraceEnabled())
            {
                Trace.logInfo(strings[17], strings[119] + result + strings[121] + strings[129] + errorIndex + "");
                for (int index = 0; index < varBindList.size(); index++)
                {
                    try
                    {
                        VarBind varBind = varBindList.varbindAt(index);
                        Trace.logInfo(strings[17], strings[126] + index + strings[123] + varBind.getName() + strings[122] + varBind.getStringValue() + "");
                    }
                    catch (Exception e)
                    {
                        Trace.logInfo(strings[17], strings[118] + index + "");
                    }

                    if (guard != 0)
                    {
                        break;
                    }
                }
            }

            // Create the response object
            request.setResponse(new GetResponse(varBindList, request.getRequestId(), result, errorIndex));

            // Determine the ASMP Request error status.
            Trace.logInfo(strings[7], strings[130] + result);
            if (result != 0)
            {
                if (result < 256)
                {
                    request.setErrorStatus(result);
                    if (guard == 0)
                    {
                        return result;
                    }
                }
                request.setErrorStatus(5);
            }
            return result;
        }
        catch (IOException e)
        {
            throw new ExceptionRequestFailed();
        }
        catch (ExceptionInvalidIndex e)
        {
            Trace.logError(strings[7], strings[125], e);
            request.setErrorStatus(5);
            return 4096;
        }
        catch (ExceptionNoValue e)
        {
            Trace.logError(strings[7], strings[125], e);
            request.setErrorStatus(5);
            return 4096;
        }
    }

    /**
     * Get the ASMP agent version number.
     * 
     * @param versionString The version number string of the ASMP server.
     * @return The result status, typically 0 for success.
     * @exception ExceptionRequestFailed If an error occurs
     */
    public int versionRequest(StringBuffer versionString) throws ExceptionRequestFailed
    {
        int guard = counter;

        /* default to success */
        int result = 0;

        /* this buffer should never be null. */
        if (versionString == null)
        {
            Trace.logError(strings[17], strings[16]);
            throw new ExceptionRequestFailed();
        }

        try
        {
            Assert.isNotEventDispatchThread();

            // write the request tlv data.
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            byte[] userNameBytes = strings[19].getBytes();

            dataOutputStream.writeByte(1);
            dataOutputStream.writeShort(userNameBytes.length);
            dataOutputStream.write(userNameBytes);
            dataOutputStream.writeByte(255);
            byte[] temp = byteArrayOutputStream.toByteArray();

            Trace.logInfo(strings[17], strings[14]);
            AsmpRequest versionRequest = new AsmpRequest(temp, 49, nextSequenceNumber());

            Trace.logInfo(strings[7], strings[15]);
            result = sendAndWait(versionRequest, getIntProperty(VERSION_TIMEOUT, strings[12]));
            if (result != 0)
            {
                return result;
            }

            // get version data from response
            result = 4097;
            byte[] data = versionRequest.getData();
            if (data == null)
            {
                Trace.logError(strings[7], strings[2]);
                return result;
            }

            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            String versionNumber = null;
            while (true)
            {
                // Copy in the type
                int tag = dataInputStream.readUnsignedByte();
                if (tag == 255 && guard == 0)
                {
                    break;
                }
                if (tag == 1)
                {
                    // Read the length.
                    dataInputStream.readUnsignedShort();

                    // Read the destination variable.
                    result = dataInputStream.readUnsignedShort();
                    if (guard == 0)
                    {
                        continue;
                    }
                }
                if (tag == 2)
                {
                    // Read the length.
                    byte[] temp2 = new byte[dataInputStream.readUnsignedShort()];
                    // Read the destination variable.
                    dataInputStream.readFully(temp2);
                    // create a tempString.
                    versionNumber = new String(temp2);
                    if (guard == 0)
                    {
                        continue;
                    }
                }

                // Get the length.
                int length = dataInputStream.readUnsignedShort();

                // Skip the entry.
                byte[] skipData = new byte[length];
                dataInputStream.readFully(skipData);
                if (guard != 0)
                {
                    break;
                }
            }
            if (result == 0)
            {
                if (versionNumber == null)
                {
                    Trace.logError(strings[17], strings[13]);
                    result = 4097;
                }
                if (versionNumber != null || guard != 0)
                {
                    Trace.logInfo(strings[17], strings[18] + versionNumber + "");
                    versionString.replace(0, versionString.length(), versionNumber);
                }
            }

            Trace.logInfo(strings[17], strings[20] + result);
        }
        catch (IOException e)
        {
            throw new ExceptionRequestFailed();
        }
        return result;
    }

    /**
     * Decode an encoded VarBind.
     * 
     * @param encodedVarBind The VarBind Data.
     * @return The decoded VarBind.
     * @exception ExceptionRequestFailed If an error occurs
     */
    public static VarBind decodeAsmpAidpVarBindField(byte[] encodedVarBind) throws ExceptionRequestFailed
    {
        int guard = counter;
        try
        {
            VarBind varBind = new VarBind();
            byte[] valueBytes;
            int index;

            // Create a ByteStream relative to the encoded VarBind.
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(encodedVarBind);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);

            // Ensure that the oid field is encoded at the beginning of the
            // VarBind.
            if (dataInputStream.readUnsignedByte() != 6)
            {
                Trace.logError(strings[7], strings[81]);
                throw new ExceptionRequestFailed();
            }

            int nameLength = dataInputStream.readUnsignedShort() / 4;
            int[] name = new int[nameLength];
            String nameOid = "";

            for (index = 0; index < nameLength; index++)
            {
                int value = dataInputStream.readInt();
                if (nameOid.length() > 0)
                {
                    nameOid += ".";
                }
                nameOid += value;

                if (guard != 0)
                {
                    break;
                }
            }
            varBind.setName(nameOid);

            int syntax = dataInputStream.readUnsignedByte();
            int length = dataInputStream.readUnsignedShort();

            // Each case returns; it only falls through when the guard is set.
            switch (syntax)
            {
                default:
                    varBind.setNullValue();
                    if (guard == 0)
                    {
                        return varBind;
                    }

                case 2:
                    varBind.setIntegerValue(dataInputStream.readInt());
                    if (guard == 0)
                    {
                        return varBind;
                    }

                case 65:
                    varBind.setUnsignedValue(dataInputStream.readInt(), 65);
                    if (guard == 0)
                    {
                        return varBind;
                    }

                case 66:
                    varBind.setUnsignedValue(dataInputStream.readInt(), 66);
                    if (guard == 0)
                    {
                        return varBind;
                    }

                case 67:
                    varBind.setUnsignedValue(dataInputStream.readInt(), 67);
                    if (guard == 0)
                    {
                        return varBind;
                    }

                case 64:
                    if (length != 4)
                    {
                        Trace.logError(strings[7], strings[80]);
                        throw new ExceptionRequestFailed();
                    }
                    valueBytes = new byte[length];
                    dataInputStream.readFully(valueBytes);
                    varBind.setIpAddressValue(new IpAddress(valueBytes));
                    if (guard == 0)
                    {
                        return varBind;
                    }

                case 4:
                    valueBytes = new byte[length];
                    dataInputStream.readFully(valueBytes);
                    varBind.setOctetStringValue(valueBytes);
                    if (guard == 0)
                    {
                        return varBind;
                    }

                case 6:
                {
                    int oidValueLength = length / 4;
                    int[] oidValue = new int[oidValueLength];
                    for (index = 0; index < oidValueLength; index++)
                    {
                        oidValue[index] = dataInputStream.readInt();

                        if (guard != 0)
                        {
                            break;
                        }
                    }
                    varBind.setOidValue(oidValue);
                }
            }

            return varBind;
        }
        catch (Exception exception)
        {
            Trace.logError(strings[7], strings[82] + exception, exception);
            throw new ExceptionRequestFailed();
        }
    }

    /**
     * Encode a VarBind.
     * 
     * @param varBind The VarBind.
     * @return The encoded VarBind.
     * @exception ExceptionNoValue If an error occurs
     */
    public static byte[] encodeAsmpAidpVarBindField(VarBind varBind) throws ExceptionNoValue
    {
        int guard = counter;

        // encode the varbind
        try
        {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            int[] name = varBind.getOidName().getOidValue();

            // write oid
            dataOutputStream.writeByte(6);
            dataOutputStream.writeShort(name.length * 4);

            for (int index = 0; index < name.length; index++)
            {
                dataOutputStream.writeInt(name[index]);

                if (guard != 0)
                {
                    break;
                }
            }

            byte[] value;
            switch (varBind.getSyntax())
            {
                case 4:
                    value = varBind.getOctetStringValue();
                    if (value == null)
                    {
                        dataOutputStream.writeByte((byte) varBind.getSyntax());
                        dataOutputStream.writeShort(0);
                        if (guard == 0)
                        {
                            break;
                        }
                    }
                    dataOutputStream.writeByte((byte) varBind.getSyntax());
                    dataOutputStream.writeShort(value.length);
                    dataOutputStream.write(value);
                    break;

                case 6:
                {
                    int[] valueOids = varBind.getOidValue();
                    dataOutputStream.writeByte((byte) varBind.getSyntax());
                    dataOutputStream.writeShort(4 * valueOids.length);
                    for (int index = 0; index < valueOids.length; index++)
                    {
                        dataOutputStream.writeInt(valueOids[index]);

                        if (guard != 0)
                        {
                            break;
                        }
                    }
                    break;
                }

                // The cases below only fall through when the guard is set.
                default:
                    dataOutputStream.writeByte((byte) varBind.getSyntax());
                    dataOutputStream.writeShort(0);
                    if (guard == 0)
                    {
                        break;
                    }

                case 2:
                    dataOutputStream.writeByte((byte) varBind.getSyntax());
                    dataOutputStream.writeShort(4);
                    dataOutputStream.writeInt(varBind.getIntegerValue());
                    if (guard == 0)
                    {
                        break;
                    }

                case 65:
                case 66:
                case 67:
                    dataOutputStream.writeByte((byte) varBind.getSyntax());
                    dataOutputStream.writeShort(4);
                    dataOutputStream.writeInt((int) varBind.getUnsignedValue());
                    if (guard == 0)
                    {
                        break;
                    }

                case 64:
                    value = varBind.getIpAddressValue().getBytes();
                    dataOutputStream.writeByte((byte) varBind.getSyntax());
                    dataOutputStream.writeShort(value.length);
                    dataOutputStream.write(value);
                    break;
            }

            // return encoded varbind
            return byteArrayOutputStream.toByteArray();
        }
        catch (Exception exception)
        {
            Trace.logError(strings[7], strings[137] + exception);
            throw new ExceptionNoValue();
        }
    }

    /**
     * This method sends an ASMP open write request to prepare the server for a
     * file transfer.
     * 
     * @param fileInfo The file's information.
     * @return The result status, typically 0 for success.
     * @exception ExceptionRequestFailed Thrown for unrecoverable errors.
     */
    public int openWrite(AsmpFileInfo fileInfo) throws ExceptionRequestFailed
    {
        int guard = counter;
        int result = 4097;
        byte[] data;

        try
        {
            Assert.isNotEventDispatchThread();

            // Writing request parameters to ByteStream
            String fileName = fileInfo.getFilename();
            long fileSize = fileInfo.getFileSize();
            int fileType = fileInfo.getFileType();
            Trace.logInfo(strings[7], strings[0] + fileName);
            Trace.logInfo(strings[7], strings[4] + fileSize);
            Trace.logInfo(strings[7], strings[3] + fileType);
            ByteArrayOutputStream inputBuffer = new ByteArrayOutputStream();
            DataOutputStream outputStreamBuffer = new DataOutputStream(inputBuffer);

            // Writing open blocknum request tags
            // fileName
            outputStreamBuffer.writeByte(1);
            outputStreamBuffer.writeShort(fileName.length());
            outputStreamBuffer.writeBytes(fileName);

            // File Size (Lower Word)
            outputStreamBuffer.writeByte(2);
            outputStreamBuffer.writeShort(4);
            outputStreamBuffer.writeInt((int) fileSize);

            // File Type (Lower Word)
            outputStreamBuffer.writeByte(3);
            outputStreamBuffer.writeShort(2);
            outputStreamBuffer.writeShort(fileType);

            // Tie tag
            outputStreamBuffer.writeByte(255);
            data = inputBuffer.toByteArray();

            AsmpRequest ASMPRequest = new AsmpRequest(data, 32, nextSequenceNumber());
            Trace.logInfo(strings[7], strings[5]);

            result = sendAndWait(ASMPRequest, getIntProperty(OPEN_WRITE_TIMEOUT, strings[1]));
            if (result != 0)
            {
                return result;
            }

            // get open blocknum status from reply
            result = 4097;
            data = ASMPRequest.getData();
            if (data == null)
            {
                Trace.logInfo(strings[7], strings[2]);
                return result;
            }

            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            while (true)
            {
                // Copy in the type
                int tag = dataInputStream.readUnsignedByte();
                if (tag == 255 && guard == 0)
                {
                    break;
                }
                if (tag == 1)
                {
                    // Read the length.
                    dataInputStream.readUnsignedShort();

                    // Read the destination variable.
                    result = dataInputStream.readUnsignedShort();
                    if (guard == 0)
                    {
                        continue;
                    }
                }

                // Get the length.
                int length = dataInputStream.readUnsignedShort();

                // Skip the entry.
                byte[] skipData = new byte[length];
                dataInputStream.readFully(skipData);
                if (guard != 0)
                {
                    break;
                }
            }
            Trace.logInfo(strings[7], strings[6] + result);
        }
        catch (IOException e)
        {
            throw new ExceptionRequestFailed();
        }
        return result;
    }

    /**
     * This method sends an ASMP write request to transfer file blocks.
     * 
     * @param fileData The block of file data to send.
     * @return The result status, typically 0 for success.
     * @exception ExceptionRequestFailed Thrown for unrecoverable errors.
     */
    public int write(AsmpFileData fileData) throws ExceptionRequestFailed
    {
        int guard = counter;
        int result = 4097;
        byte[] data;

        try
        {
            Assert.isNotEventDispatchThread();
            Trace.logInfo(strings[7], strings[156] + fileData.getBlockNumber());

            // Writing request parameters to ByteStream
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream outputStreamBuffer = new DataOutputStream(byteArrayOutputStream);

            // Writing open blocknum request tags
            // Block number
            outputStreamBuffer.writeByte(1);
            outputStreamBuffer.writeShort(2);
            outputStreamBuffer.writeShort((short) fileData.getBlockNumber());

            // Raw Block Data
            data = fileData.getData();
            outputStreamBuffer.writeByte(2);
            outputStreamBuffer.writeShort(data.length);
            outputStreamBuffer.write(data);

            // Terminate data
            outputStreamBuffer.writeByte(255);

            data = byteArrayOutputStream.toByteArray();
            AsmpRequest ASMPRequest = new AsmpRequest(data, 33, nextSequenceNumber());
            Trace.logInfo(strings[7], strings[155]);

            result = sendAndWait(ASMPRequest, getIntProperty(WRITE_TIMEOUT, strings[1]));
            if (result != 0)
            {
                return result;
            }

            // get write blocknum status from reply
            result = 4097;
            data = ASMPRequest.getData();
            if (data == null)
            {
                Trace.logInfo(strings[7], strings[2]);
                return result;
            }

            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            while (true)
            {
                // Copy in the type
                int tag = dataInputStream.readUnsignedByte();
                if (tag == 255 && guard == 0)
                {
                    break;
                }
                if (tag == 1)
                {
                    // Read the length.
                    dataInputStream.readUnsignedShort();

                    // Read the destination variable.
                    result = dataInputStream.readUnsignedShort();
                    if (guard == 0)
                    {
                        continue;
                    }
                }

                // Get the length.
                int length = dataInputStream.readUnsignedShort();

                // Skip the entry.
                byte[] skipData = new byte[length];
                dataInputStream.readFully(skipData);
                if (guard != 0)
                {
                    break;
                }
            }
            Trace.logInfo(strings[7], strings[157] + result);
        }
        catch (IOException e)
        {
            throw new ExceptionRequestFailed();
        }
        return result;

    }

    /**
     * This method sends an ASMP close write request when a file transfer is
     * complete.
     * 
     * @return The result status, typically 0 for success.
     * @exception ExceptionRequestFailed Thrown for unrecoverable errors.
     */
    public int closeWrite() throws ExceptionRequestFailed
    {
        int guard = counter;
        byte[] data;
        int result = 4097;

        try
        {
            Assert.isNotEventDispatchThread();
            Trace.logInfo(strings[7], strings[39]);

            // This call will not have any TLVs.
            ByteArrayOutputStream inputBuffer = new ByteArrayOutputStream();
            DataOutputStream outputStreamBuffer = new DataOutputStream(inputBuffer);
            outputStreamBuffer.writeByte(255);

            data = inputBuffer.toByteArray();
            AsmpRequest ASMPRequest = new AsmpRequest(data, 34, nextSequenceNumber());
            Trace.logInfo(strings[7], strings[40]);

            result = sendAndWait(ASMPRequest, getIntProperty(CLOSE_WRITE_TIMEOUT, strings[1]));
            if (result != 0)
            {
                return result;
            }

            // get close blocknum status from reply
            result = 4097;
            data = ASMPRequest.getData();
            if (data == null)
            {
                Trace.logInfo(strings[7], strings[2]);
                return result;
            }

            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            while (true)
            {
                // Copy in the type
                int tag = dataInputStream.readUnsignedByte();
                if (tag == 255 && guard == 0)
                {
                    break;
                }
                if (tag == 1)
                {
                    // Read the length.
                    dataInputStream.readUnsignedShort();

                    // Read the destination variable.
                    result = dataInputStream.readUnsignedShort();
                    if (guard == 0)
                    {
                        continue;
                    }
                }

                // Get the length.
                int length = dataInputStream.readUnsignedShort();

                // Skip the entry.
                byte[] skipData = new byte[length];
                dataInputStream.readFully(skipData);
                if (guard != 0)
                {
                    break;
                }
            }
            Trace.logInfo(strings[7], strings[38] + result);
        }
        catch (IOException e)
        {
            Trace.logError(strings[7], strings[41], e);
            throw new ExceptionRequestFailed();
        }
        return result;

    }

    /**
     * This method sends an ASMP open read request to prepare the server for a
     * file download.
     * 
     * @param fileInfo The file's information.
     * @return The result status, typically 0 for success.
     * @exception ExceptionRequestFailed Thrown for unrecoverable errors.
     */
    public int openRead(AsmpFileInfo fileInfo) throws ExceptionRequestFailed
    {
        int guard = counter;
        byte[] data;
        int result = 4097;

        try
        {
            Assert.isNotEventDispatchThread();

            // Writing request parameters to ByteStream
            String stringData = fileInfo.getFilename();
            Trace.logInfo(strings[7], strings[42] + stringData);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

            // Writing open blocknum request tags
            // filenames
            dataOutputStream.writeByte(1);
            dataOutputStream.writeShort(stringData.length());
            dataOutputStream.writeBytes(stringData);

            // Terminate data
            dataOutputStream.writeByte(255);

            data = byteArrayOutputStream.toByteArray();
            AsmpRequest asmpRequest = new AsmpRequest(data, 35, nextSequenceNumber());
            Trace.logInfo(strings[7], strings[44]);

            result = sendAndWait(asmpRequest, getIntProperty(OPEN_READ_TIMEOUT, strings[1]));
            if (result != 0)
            {
                return result;
            }

            // get open read status from reply
            result = 4097;

            data = asmpRequest.getData();
            if (data == null)
            {
                Trace.logError(strings[7], strings[2]);
                return result;
            }

            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            while (true)
            {
                // Copy in the type
                int tag = dataInputStream.readUnsignedByte();
                if (tag == 255 && guard == 0)
                {
                    break;
                }
                if (tag == 1)
                {
                    // Read the length.
                    dataInputStream.readUnsignedShort();

                    // Read the destination variable.
                    result = dataInputStream.readUnsignedShort();
                    if (guard == 0)
                    {
                        continue;
                    }
                }
                if (tag == 2)
                {
                    // Read the length.
                    dataInputStream.readUnsignedShort();

                    // Read the destination variable.
                    fileInfo.setFileSize(dataInputStream.readInt());
                    if (guard == 0)
                    {
                        continue;
                    }
                }

                // Get the length.
                int length = dataInputStream.readUnsignedShort();

                // Skip the entry.
                byte[] skipData = new byte[length];
                dataInputStream.readFully(skipData);
                if (guard != 0)
                {
                    break;
                }
            }
            Trace.logInfo(strings[7], strings[45] + result);
        }
        catch (IOException e)
        {
            Trace.logError(strings[7], strings[43], e);
            throw new ExceptionRequestFailed();
        }
        return result;
    }

    /**
     * This method sends an ASMP read request to download file blocks.
     * 
     * @param fileData The block of file data to request.
     * @return The result status, typically 0 for success.
     * @exception ExceptionRequestFailed Thrown for unrecoverable errors.
     */
    public int read(AsmpFileData fileData) throws ExceptionRequestFailed
    {
        int guard = counter;
        byte[] data;
        int result = 4097;

        try
        {
            Assert.isNotEventDispatchThread();
            Trace.logInfo(strings[7], strings[164] + fileData.getBlockNumber());

            // Writing request parameters to ByteStream
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

            // Writing open blocknum request tags
            // Block number
            dataOutputStream.writeByte(1);
            dataOutputStream.writeShort(2);
            dataOutputStream.writeShort(fileData.getBlockNumber());

            // Terminate data
            dataOutputStream.writeByte(255);

            data = byteArrayOutputStream.toByteArray();
            AsmpRequest ASMPRequest = new AsmpRequest(data, 36, nextSequenceNumber());
            Trace.logInfo(strings[7], strings[163]);

            result = sendAndWait(ASMPRequest, getIntProperty(READ_TIMEOUT, strings[1]));
            if (result != 0)
            {
                return result;
            }

            // get the file block data from reply
            result = 4097;
            data = ASMPRequest.getData();
            if (data == null)
            {
                Trace.logError(strings[7], strings[2]);
                return result;
            }

            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            while (true)
            {
                // Copy in the type
                int tag = dataInputStream.readUnsignedByte();
                if (tag == 255 && guard == 0)
                {
                    break;
                }
                if (tag == 1)
                {
                    // Read the length.
                    dataInputStream.readUnsignedShort();

                    // Read the destination variable.
                    result = dataInputStream.readUnsignedShort();
                    if (guard == 0)
                    {
                        continue;
                    }
                }
                if (tag == 2)
                {
                    // Read the length.
                    dataInputStream.readUnsignedShort();

                    // Read the destination variable.
                    fileData.setBlockNumber(dataInputStream.readUnsignedShort());
                    if (guard == 0)
                    {
                        continue;
                    }
                }
                if (tag == 3)
                {
                    // Read the length.
                    byte[] temp = new byte[dataInputStream.readUnsignedShort()];
                    // Read the destination variable.
                    dataInputStream.readFully(temp);
                    fileData.setData(temp);
                    if (guard == 0)
                    {
                        continue;
                    }
                }

                // Get the length.
                int length = dataInputStream.readUnsignedShort();

                // Skip the entry.
                byte[] skipData = new byte[length];
                dataInputStream.readFully(skipData);
                if (guard != 0)
                {
                    break;
                }
            }
            Trace.logInfo(strings[7], strings[162] + result);
        }
        catch (IOException e)
        {
            throw new ExceptionRequestFailed();
        }
        return result;
    }

    /**
     * This method sends an ASMP close read request to complete a file
     * transfer.
     * 
     * @return The result status, typically 0 for success.
     * @exception ExceptionRequestFailed Thrown for unrecoverable errors.
     */
    public int closeRead() throws ExceptionRequestFailed
    {
        int guard = counter;
        byte[] data;
        int result = 4097;

        try
        {
            Assert.isNotEventDispatchThread();
            Trace.logInfo(strings[7], strings[89]);

            // This call will not have any TLVs.
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeByte(255);

            data = byteArrayOutputStream.toByteArray();
            AsmpRequest ASMPRequest = new AsmpRequest(data, 37, nextSequenceNumber());
            Trace.logInfo(strings[7], strings[87]);

            result = sendAndWait(ASMPRequest, getIntProperty(CLOSE_READ_TIMEOUT, strings[1]));
            if (result != 0)
            {
                return result;
            }

            // get the done status from the reply
            result = 4097;
            data = ASMPRequest.getData();
            if (data == null)
            {
                Trace.logError(strings[7], strings[2]);
                return result;
            }

            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            while (true)
            {
                // Copy in the type
                int tag = dataInputStream.readUnsignedByte();
                if (tag == 255 && guard == 0)
                {
                    break;
                }
                if (tag == 1)
                {
                    // Read the length.
                    dataInputStream.readUnsignedShort();

                    // Read the destination variable.
                    result = dataInputStream.readUnsignedShort();
                    if (guard == 0)
                    {
                        continue;
                    }
                }

                // Get the length.
                int length = dataInputStream.readUnsignedShort();

                // Skip the entry.
                byte[] skipData = new byte[length];
                dataInputStream.readFully(skipData);
                if (guard != 0)
                {
                    break;
                }
            }
            Trace.logInfo(strings[7], strings[88] + result);
        }
        catch (IOException e)
        {
            throw new ExceptionRequestFailed();
        }
        return result;

    }

    /**
     * Add an observer to this object.
     * 
     * @param observer The object to observe this class.
     */
    public void addObserver(Observer observer)
    {
        Trace.logInfo(strings[69], strings[71]);
        observable.addObserver(observer);
        Trace.logInfo(strings[69], strings[70] + observable.countObservers());
    }

    /**
     * Remove an observer to this object.
     * 
     * @param observer The object to observe this class.
     */
    public void removeObserver(Observer observer)
    {

        Trace.logInfo(strings[69], strings[79]);
        observable.deleteObserver(observer);
        Trace.logInfo(strings[69], strings[78] + observable.countObservers());
    }

    /**
     * Dispatch an ASMP Notification to the observers.
     * 
     * @param request The notification request.
     */
    private void dispatchNotification(AsmpRequest request)
    {
        int guard = counter;
        synchronized (observable)
        {
            try
            {
                /* Validate that this code is being executed on the correct thread. */
                Assert.isNotEventDispatchThread();

                Trace.logInfo(strings[69], strings[96]);

                byte[] data = request.getData();
                if (data == null)
                {
                    Trace.logError(strings[69], strings[99]);
                    return;
                }

                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
                DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);

                Trace.logInfo(strings[69], strings[101]);
                int notificationType = 0;
                String notificationText = "";
                int specificTrap = 0;
                while (true)
                {

                    int tag = dataInputStream.readUnsignedByte();

                    if (tag == 255 && guard == 0)
                    {
                        break;
                    }
                    if (tag == 1)
                    {
                        Trace.logInfo(strings[69], strings[95]);
                        int length = dataInputStream.readUnsignedShort();
                        notificationType = dataInputStream.readUnsignedShort();

                        Trace.logInfo(strings[69], strings[94] + length);
                        Trace.logInfo(strings[69], strings[102] + notificationType);
                        if (guard == 0)
                        {
                            continue;
                        }
                    }
                    if (tag == 2)
                    {
                        Trace.logInfo(strings[69], strings[97]);
                        int length = dataInputStream.readUnsignedShort();
                        byte[] dataEntry = new byte[length];
                        dataInputStream.readFully(dataEntry);
                        notificationText = new String(dataEntry, strings[47]);

                        Trace.logInfo(strings[69], strings[94] + length);
                        Trace.logInfo(strings[69], strings[100] + notificationText);
                        if (guard == 0)
                        {
                            continue;
                        }
                    }
                    if (tag == 3)
                    {
                        Trace.logInfo(strings[69], strings[103]);
                        int length = dataInputStream.readUnsignedShort();
                        specificTrap = dataInputStream.readUnsignedShort();

                        Trace.logInfo(strings[69], strings[94] + length);
                        Trace.logInfo(strings[69], strings[92] + specificTrap);
                        if (guard == 0)
                        {
                            continue;
                        }
                    }
                    Trace.logInfo(strings[69], strings[90] + tag);
                    int length = dataInputStream.readUnsignedShort();
                    byte[] dataEntry = new byte[length];
                    dataInputStream.readFully(dataEntry);
                    if (guard != 0)
                    {
                        break;
                    }
                }
                if (notificationType == 1 && specificTrap > 0)
                {
                    // ASMP Notification was dispatched.
                    Trace.logInfo(strings[69], strings[93]);
                    ObserverHint observerHint = new ObserverHint(1, new Integer(specificTrap));
                    observable.notifyObservers(observerHint);

                    /*
                     * Indicate that the an event was sent to the observers,
                     * thus additional connection lost events should be
                     * ignored.
                     */
                    Trace.logInfo(strings[69], observable.countObservers() + strings[26]);
                    notified = true;
                    return;
                }
                if (notificationType == 1 && notificationText.length() > 0)
                {
                    // ASMP Notification was dispatched.
                    Trace.logInfo(strings[69], strings[91]);
                    ObserverHint observerHint = new ObserverHint(1, notificationText);
                    observable.notifyObservers(observerHint);

                    /*
                     * Indicate that the an event was sent to the observers,
                     * thus additional connection lost events should be
                     * ignored.
                     */
                    Trace.logInfo(strings[69], observable.countObservers() + strings[26]);
                    notified = true;
                    return;
                }

                // don't send session status to observers
                Trace.logError(strings[69], strings[98]);
            }
            catch (Exception e) /*
                                 * guard against any unexpected exceptions that could show up
                                 */
            {
                Trace.logError(strings[69], strings[104], e);
            }
        }
    }

    /**
     * Notify the session observers that the connection has been lost. Also call
     * stop thread on self, it has failed.
     * 
     * @param errorMessage The error message.
     */
    public void notifyObserverConnectionLost(String errorMessage)
    {
        int guard = counter;
        synchronized (observable)
        {
            boolean handled = false;

            /*
             * if a backward compatible SSL session failed during setup, try a
             * new raw socket connection to the target.
             */
            if (sslConnection
                && backwardCompatible
                && !setupComplete)
            {
                Trace.logInfo(strings[27], strings[30]);
                try
                {
                    // abort all the pending requests.
                    abortRequests();
                    Trace.logInfo(strings[27], strings[25]);

                    // create a new socket for connection testing.
                    socket = new Socket();
                    socket.connect(new InetSocketAddress(targetAddress, 3211), connectTimeout);

                    Trace.logInfo(strings[27], strings[22]);

                    rxThread.stopThread();
                    txThread.stopThread();
                    handled = true;
                }
                catch (IOException ioException)
                {
                    Trace.logError(strings[27], strings[28], ioException);
                    setSessionStatus(SESSION_CONNECTION_LOST);
                    stopThread();
                    handled = guard == 0;
                }
            }
            if (!handled)
            {
                // abort all the pending requests.
                abortRequests();
                boolean closed = false;
                if (loggingOut)
                {
                    Trace.logInfo(strings[27], strings[24]);
                    setSessionStatus(SESSION_CLOSED);
                    stopThread();
                    closed = guard == 0;
                }
                if (!closed)
                {
                    Trace.logInfo(strings[27], strings[23]);
                    if (notified)
                    {
                        Trace.logInfo(strings[27], strings[29]);
                    }
                    if (!notified || guard != 0)
                    {
                        notified = true;
                        ObserverHint observerHint = new ObserverHint(2, errorMessage);
                        observable.notifyObservers(observerHint);

                        /*
                         * Indicate that the an event was sent to the observers,
                         * thus additional connection lost events should be
                         * ignored.
                         */
                        Trace.logInfo(strings[27], observable.countObservers() + strings[26]);
                    }
                    setSessionStatus(SESSION_CONNECTION_LOST);
                    stopThread();
                }
            }
        }
    }

    /**
     * Interrupt all the pending requests.
     */
    protected void abortRequests()
    {
        int guard = counter;
        synchronized (pendingRequests)
        {
            int pendingCount = pendingRequests.size();
            Trace.logInfo(strings[11], strings[8] + pendingCount);
            for (int index = 0; index < pendingCount; index++)
            {
                AsmpRequest request = (AsmpRequest) pendingRequests.elementAt(index);
                synchronized (request)
                {
                    Trace.logInfo(strings[11], strings[10] + request.getCommandID() + strings[9]);
                    request.notify();
                }
                if (guard != 0)
                {
                    break;
                }
            }
        }
    }

    /**
     * Get the local host (our) IP address. If the socket is not yet connected,
     * this method will return a null reference.
     * 
     * @return Internet address of our system or <b>null</b> if not connected.
     */
    public InetAddress getLocalIpAddress()
    {
        InetAddress localAddress = null;

        if (dataSocket != null)
        {
            localAddress = dataSocket.getLocalAddress();
            Trace.logInfo(strings[7], strings[21] + localAddress.getHostName() + "" + localAddress.getHostAddress());
        }
        return localAddress;
    }

    /**
     * Get the address of the target system.
     * 
     * @return Internet address of target system
     */
    public InetAddress getTargetAddress()
    {
        return targetAddress;
    }

    /**
     * Get username used for the USER PASSWORD authentication mechanism.
     * 
     * @return Username or <b>null</b>.
     */
    public String getUsername()
    {
        return username;
    }

    /**
     * Set the username for the USER PASSWORD authentication mechanism.
     * 
     * @param username Username or <b>null</b>.
     */
    public void setUsername(String username)
    {
        this.username = username;
    }

    /**
     * Returns version from the agent.
     * 
     * @return The version string or <b>null</b> if not yet determined.
     */
    public String getVersion()
    {
        return version;
    }

    /**
     * Returns major part of version from the agent.
     * 
     * @return Major part of version from the agent.
     */
    public int getMajorVersion()
    {
        return majorVersion;
    }

    /**
     * Returns minor part of version from the agent.
     * 
     * @return Minor part of version from the agent.
     */
    public int getMinorVersion()
    {
        return minorVersion;
    }

    /**
     * Has the session setup exchange completed?
     * 
     * @return <b>true</b> once the session setup request has completed.
     */
    public boolean isSessionSetupComplete()
    {
        return setupComplete;
    }

    /**
     * Is the connection backward compatible?
     * 
     * @return The backward compatible flag.
     */
    public boolean isBackwardCompatible()
    {
        return backwardCompatible;
    }

    /**
     * Is this an SSL connection.
     * 
     * @return <b>true</b> if an SSL connection is requested.
     */
    public boolean isSslConnection()
    {
        return sslConnection;
    }

    /**
     * Set a property for this session.
     * 
     * @param key The property key.
     * @param value The property value.
     */
    public void setProperty(String key, String value)
    {
        properties.setProperty(key, value);
    }

    /**
     * Get a property of this session as an integer.
     * 
     * @param key The property key.
     * @param defaultValue The value used when the property is not set.
     * @return The property value.
     */
    public int getIntProperty(String key, String defaultValue)
    {
        return new Integer(properties.getProperty(key, defaultValue).trim());
    }

    /**
     * Assemble a map for this session that the application can use to store
     * information.
     * 
     * @return The application's session map.
     */
    public Map getSessionMap()
    {
        return sessionMap;
    }

    static int nextSequenceNumberFor(ThreadAsmpSession session)
    {
        return session.nextSequenceNumber();
    }

    static int sendAndWaitFor(ThreadAsmpSession session, AsmpRequest request, int timeout) throws ExceptionRequestFailed
    {
        return session.sendAndWait(request, timeout);
    }

    /* String table decoding helpers. */
    private static char[] prepare(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x22;
        }
        return chars;
    }

    private static String decode(char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 34;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
