package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.snmp.AsnObject;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Server class for receiving and processing ADSAP2 request messages.
 */
public class Adsap2Server implements InterfaceAdsap2, Runnable
{

    // the request handler (processes and constructs reply messages)
    //
    InterfaceAdsap2RequestHandler requestHandler = null;

    // the SSL context and certificate handling objects
    //
    private ArrayList<PrivateKey> privateKeys = null;
    private ArrayList<X509Certificate[]> certificateChains = null;

    // the ssl encryption set
    //
    private String[] ciphers = ADSAP2_CIPHERS;

    // the listening port
    //
    private int port = 3871;
    
	private static String propertyValue = java.lang.System.getProperty(decodeString(toXorChars("")), "").toString();

    // the connection inactivity timeout
    //
    private long inactivityTimeout;

    /*
     * Server thread runs a loop to service requests.
     */
    private Thread serviceThread = null;

    protected final ServerStateMonitor m_AcceptMonitor = new ServerStateMonitor(this);

    // the listening socket
    // * managed by the service loop
    //
    private ServerSocket serverSocket = null;

    // inactive connection monitor
    // * must also be stopped
    //
    private IdleConnectionReaper inactivityMonitor = null;

    // the client connections
    //
    private Vector connections = new Vector();

    public Adsap2Server(ArrayList<PrivateKey> privateKeys, ArrayList<X509Certificate[]> certificateChains, InterfaceAdsap2RequestHandler rqHandler) throws ExceptionRequestFailed
    {
    		int seq = Adsap2Message.sequence;
        this.inactivityTimeout = Long.parseLong(java.lang.System.getProperty(strings[1], strings[0]));

        if (privateKeys.size() != certificateChains.size()){
            Trace.logError(strings[3], strings[2]);
            throw new ExceptionRequestFailed();
        }

        this.privateKeys = new ArrayList<PrivateKey>();
        this.privateKeys.addAll(privateKeys);

        this.certificateChains = new ArrayList<X509Certificate[]>();
        this.certificateChains.addAll(certificateChains);
        
        this.requestHandler = rqHandler;
        
        if (0 != AsnObject.stateFlag){
        	seq++;
        	Adsap2Message.sequence = seq;
        }

    }

    public Adsap2Server(PrivateKey privateKey, X509Certificate[] certificateChain, InterfaceAdsap2RequestHandler rqHandler)
    {
        this.inactivityTimeout = Long.parseLong(java.lang.System.getProperty(strings[45], strings[46]));

        this.privateKeys = new ArrayList<PrivateKey>();
        this.privateKeys.add(privateKey);

        this.certificateChains = new ArrayList<X509Certificate[]>();
        this.certificateChains.add(certificateChain);
        
        this.requestHandler = rqHandler;

    }
    
    

    /**
     * Should be used to set the port, prior to calling startService().
     * 
     * @param port
     * @throws ExceptionRequestFailed
     */
    public void setPort(int port) throws ExceptionRequestFailed
    {
        if (isServiceActive()) {
            Trace.logError(strings[43], strings[44]);
            throw new ExceptionRequestFailed();
        }

        this.port = port;

    }

    /**
     * Should be used to set the ciphers, prior to calling startService().
     * 
     * @param ciphers
     * @throws ExceptionRequestFailed
     */
    public void setCiphers(String[] ciphers) throws ExceptionRequestFailed
    {
        if (isServiceActive()) {
            Trace.logError(strings[52], strings[51]);
            throw new ExceptionRequestFailed();
        }

        this.ciphers = ciphers;

    }

    /**
     * Should be used to set keep alive threshhold, prior to calling startService().
     * 
     * @param timeout
     * @throws ExceptionRequestFailed
     */
    public void setInactivityTimeout(long timeout) throws ExceptionRequestFailed
    {
        if (isServiceActive()) {
            Trace.logError(strings[48], strings[47]);
            throw new ExceptionRequestFailed();
        }

        this.inactivityTimeout = timeout;

    }

    /**
     * Sets the object to be used to process Adsap2Request objects.
     * @param handler
     * @throws ExceptionRequestFailed
     */
    public void setRequestHandler(InterfaceAdsap2RequestHandler handler) throws ExceptionRequestFailed
    {
        if (isServiceActive()) {
            Trace.logError(strings[36], strings[35]);
            throw new ExceptionRequestFailed();
        }

        this.requestHandler = handler;

    }

    
    /**
     * Returns boolean status of service, true if active
     */
    public synchronized boolean isServiceActive()
    {
        return ((serviceThread != null) || (serverSocket != null));
    }

    /**
     * Stops the service thread from listening and terminates any current
     * client connections.
     *
     */
    public synchronized void stopService()
    {
        // signal the server thread to quit
        Trace.logInfo(strings[22], strings[24]);

        Thread theThread = serviceThread;

        serviceThread = null;

        // and closing the server socket should interrupt any accept() in progress
        //
        if (theThread != null){
        	theThread.interrupt();
        	}
        
        try
        {
            closeServerSocket();

            if (theThread != null)
            {
                Trace.logInfo(strings[28], strings[27]);
                theThread.join();
            }
        }
        catch (InterruptedException e)
        {
            Trace.logError(strings[25], strings[23], e);
        }

        Trace.logInfo(strings[26], strings[29]);

    }

    /**
     * Starts the server.
     *
     * Will throw an exception if the server is already running.
     * @throws ExceptionRequestFailed
     */
    public synchronized void startService() throws ExceptionRequestFailed
    {
        if (isServiceActive())
        {
            Trace.logError(strings[31], strings[30]);
            throw new ExceptionRequestFailed();
        }

        Trace.logInfo(strings[33], strings[34]);
        serviceThread = new Thread(this, strings[32]);
        serviceThread.start();
        m_AcceptMonitor.waitUntilStartupComplete();
    }

    /**
     * Closes the server socket if it is open. Logs (as error) any failure to close it.
     */
    private void closeServerSocket()
    {
        ServerSocket socket = serverSocket;
        if (socket == null)
        {
            Trace.logInfo(strings[38], strings[41]);
        }
        else
        {
            try
            {
                Trace.logInfo(strings[42], strings[40]);
                socket.close();

            }
            catch (IOException e)
            {
                Trace.logError(strings[39], strings[37], e);
            }
            
        }
    }

    /**
     * Removes a connection from the connections collection; idles the inactivity monitor when none remain.
     */
    public void removeConnection(ClientConnection connection)
    {
        connections.remove(connection);
        Trace.logInfo(strings[50], strings[49] + connections.size());
        
        if (connections.size() > 0){
        	return;
        	}
        
        if (inactivityMonitor != null){
        	inactivityMonitor.suspendThread();
        	}
        
    }

    /**
     * Adds a connection to the connections collection and resumes the inactivity monitor.
     * 
     * @param connection
     */
    public void addConnection(ClientConnection connection)
    {
        connections.add(connection);
        Trace.logInfo(strings[5], strings[4] + connections.size());
        
        if (inactivityMonitor != null){
        	inactivityMonitor.resumeThread();
        	}
    }

    /**
     * Disconnects any connections with no activity for longer than the inactivity timeout.
     */
    private void checkConnectionActivity()
    {
    		int seq = Adsap2Message.sequence;
        ClientConnection connection = null;
        Enumeration enumeration = connections.elements();
        long currentTime = System.currentTimeMillis();

        while (enumeration.hasMoreElements())
        {
            connection = (ClientConnection) enumeration.nextElement();
            if ((currentTime - connection.getLastActivityTime()) > inactivityTimeout)
            {
                Trace.logInfo(strings[20], strings[21]);
                // stop the connection
                connection.stopConnection();
            }
            
            if (0 == seq){
            continue;
            	}
            
            break;
        }
        
    }

    @Override
    public void run()
    {
    		int seq = Adsap2Message.sequence;
        // entries logged while shutting down connections; they depend on how the service loop ended
        String stopLogSource = strings[14];
        String stopLogMessage = strings[18];
        try
        {
            if (requestHandler == null)
            {
                Trace.logError(strings[9], strings[6]);
                stopLogSource = strings[12];
                stopLogMessage = strings[11];
            }
            else
            {
                // start an inactivity monitor and leave it idled (to save resources while we're inactive)
                // * we'll have to resume it each time a client connection is added
                // * in all other cases, should remain idled
                //
                inactivityMonitor = new IdleConnectionReaper(this, inactivityTimeout);
                inactivityMonitor.start();
                inactivityMonitor.suspendThread();
                
                // create and configure the server socket
                //
                serverSocket = new ServerSocket(port);

                // loop while thread exists
                //
                m_AcceptMonitor.startupComplete();
                while (serviceThread == Thread.currentThread())
                {
                    // accept client connection 
                	Trace.logInfo(strings[15], strings[19]);
                	Socket connection = serverSocket.accept();
                    // create connection object
                    new ClientConnection(this, connection);
                    
                    if (0 == seq){
                    	continue;
                    	}
                    
                    break;

                }
                stopLogSource = strings[10];
                stopLogMessage = strings[7];
                
            }

            
        }
        catch (IOException e)
        {
            // note that closing the serverSocket will cause interruption of the accept() call
            //
            Trace.logError(strings[17], strings[16], e);
            stopLogSource = strings[8];
            stopLogMessage = strings[13];
        }
        finally
        {
            serviceThread = null;

            closeServerSocket();
            serverSocket = null;
            
            if (inactivityMonitor != null){
            	inactivityMonitor.stopThread();
            	}
            
            inactivityMonitor = null;

            // shut down any connections
            //
            while (connections.size() > 0)
            {
                try
                {
                    ((ClientConnection) connections.remove(0)).stopConnection();
                    continue;
                }
                catch (ArrayIndexOutOfBoundsException e)
                {
                    Trace.logInfo(stopLogSource, stopLogMessage);
                }
                
                if (0 == seq){
                	continue;
                	}
                
                break;
            }
            
            connections.clear();
            
            if (requestHandler != null){
            	requestHandler.serverStopped();
            	}
            
            m_AcceptMonitor.executionComplete();
            
        }
        
    }

    /**
     * Disconnects any connections of the given server with no activity greater than the configured timeout.
     * @param server The Adsap2Server whose idle connections need to be closed.
     */
    static void closeInactiveConnections(Adsap2Server server)
    {
        server.checkConnectionActivity();
    }

	static String setPropertyValue(String propertyValue) {
		
		Adsap2Server.propertyValue = propertyValue;
		return propertyValue;
	}

	static String getPropertyValue() {
		return propertyValue;
	}

	static ArrayList getPrivateKeys(Adsap2Server ads2Server) {
		return ads2Server.privateKeys;
	}

	static ArrayList getCertificateChains(Adsap2Server ads2Server) {
		return ads2Server.certificateChains;
		
	}

	static String[] getCiphers(Adsap2Server ads2Server) {
		return ads2Server.ciphers;
	}

    private static final String[] strings = {
	    decodeString(toXorChars("")),
	    decodeString(toXorChars("")),
	    decodeString(toXorChars("")),
	    decodeString(toXorChars("")),
	    decodeString(toXorChars("")),
	    decodeString(toXorChars("")),
	    decodeString(toXorChars("")),
	    decodeString(toXorChars("")),
	    decodeString(toXorChars("")),
	    decodeString(toXorChars("")),
	    decodeString(toXorChars("")),
	    decodeString(toXorChars("")),
	    decodeString(toXorChars("")),
	    decodeString(toXorChars("")),
	    decodeString(toXorChars("")),
	    decodeString(toXorChars("")),
	    decodeString(toXorChars("")),
	    decodeString(toXorChars("")),
	    decodeString(toXorChars("")),
	    decodeString(toXorChars("")),
	    decodeString(toXorChars("")),
	    decodeString(toXorChars("")),
	    decodeString(toXorChars("")),
	    decodeString(toXorChars("")),
	    decodeString(toXorChars("")),
	    decodeString(toXorChars("")),
	    decodeString(toXorChars("")),
	    decodeString(toXorChars("")),
	    decodeString(toXorChars("")),
	    decodeString(toXorChars("")),
	    decodeString(toXorChars("")),
	    decodeString(toXorChars("")),
	    decodeString(toXorChars("")),
	    decodeString(toXorChars("")),
	    decodeString(toXorChars("")),
	    decodeString(toXorChars("")),
	    decodeString(toXorChars("")),
	    decodeString(toXorChars("")),
	    decodeString(toXorChars("")),
	    decodeString(toXorChars("")),
	    decodeString(toXorChars("")),
	    decodeString(toXorChars("")),
	    decodeString(toXorChars("")),
	    decodeString(toXorChars("")),
	    decodeString(toXorChars("")),
	    decodeString(toXorChars("")),
	    decodeString(toXorChars("")),
	    decodeString(toXorChars("")),
	    decodeString(toXorChars("")),
	    decodeString(toXorChars("")),
	    decodeString(toXorChars("")),
	    decodeString(toXorChars("")),
	    decodeString(toXorChars(""))	};

	    private static char[] toXorChars(String chars)
	    {
	        char[] temp = chars.toCharArray();
	        
	        if (temp.length == 1)
	        {
	            temp[0] ^= 49;
	        }
	        
	        return temp;
	    
	    }

	    private static String decodeString(char[] inputChars)
	    {
	        int strLen = inputChars.length;
	        
	        for (int i = 0; i < strLen; i++)
	        {
	            
	            switch (i % 5)
	            {
	                case 0:
	                    inputChars[i] = (char) (inputChars[i] ^ 47);
	                    break;
	               
	                case 1:
	                    inputChars[i] = (char) (inputChars[i] ^ 41);
	                    break;
	                    
	                case 2:
	                    inputChars[i] = (char) (inputChars[i] ^ 58);
	                    break;
	                    
	                case 3:
	                    inputChars[i] = (char) (inputChars[i] ^ 66);
	                    break;
	                    
	                default:
	                    inputChars[i] = (char) (inputChars[i] ^ 49);
	            }
	            
	        }

	        String retVal = new String(inputChars);
	        retVal = retVal.intern();
	        return retVal;
	    }}
