package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionNotSupported;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.socket.SSLHelper;

import java.io.IOException;
import java.net.Socket;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLSocket;

/**
 * 
 * This class handles a single accepted client socket: it wraps the socket in 
 * an SSL socket, starts a session and then processes the client's requests 
 * through the server's request handler until the connection is stopped. 
 * Multiple instances of this class can be running if a number of clients are 
 * communicating with the server.
 * 
 */
class ConnectionHandler implements Runnable 
{
    private long lastActivityTime;
    private SSLSocket sslSocket;
    private Socket socket;
    private Thread thread;
    private final Adsap2Server server;

    private static String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };
    
    public ConnectionHandler(Adsap2Server server, Socket socket)
    {
        this.server = server;
        sslSocket = null;
        this.socket = null;
        thread = null;
        lastActivityTime = System.currentTimeMillis();
        
        this.socket = socket;
                
        // register this handler in the server's list of connection handlers
        server.addConnection(this);
    
        startThread();
    }
    
    public synchronized long getLastActivityTime()
    {
        return lastActivityTime;
    }
    
    private synchronized void touchActivity()
    {
        lastActivityTime = System.currentTimeMillis();
    }
    
    private void startThread()
    {
        if( thread != null )
        {
            Trace.logError( strings[1], strings[8] );
            return;
        }

        thread = new Thread( this, strings[9] +
                socket.getInetAddress().getHostAddress() +
                "" + socket.getPort() + "" );
        thread.start();
    }
    
    public void stopConnection()
    {
        if( thread == null )
        {
            Trace.logInfo( strings[1], strings[10] );
            return;
        }
        
        Thread temp = thread;
        thread = null;

        if( temp != null )
        {
            temp.interrupt();
        }

        // the plain socket is only closed directly when there is no SSL socket
        boolean closePlainSocket = ( sslSocket == null );
        if( sslSocket != null )
        {
            try
            {
                sslSocket.close();
            }
            catch(IOException e)
            {
                Trace.logError( strings[1], strings[12], e );
                closePlainSocket = Adsap2Message.breakAfterFirst;
            }
        }
        
        if( closePlainSocket && socket != null )
        {
            try
            {
                socket.close();
            } 
            catch( IOException e )
            {
                Trace.logError( strings[1], strings[11], e );
            }
        }
        
        sslSocket = null;
        socket = null;
    
        // remove this handler from the list of connection handlers
        server.removeConnection( this );
    }
    
    public void run()
    {
        Adsap2Session session = null;
           
        // only the handler's own thread sets up the SSL socket and starts the session
        if( thread == Thread.currentThread() )
        {
            String clientAddress = socket.getInetAddress().getHostAddress();
            X509Certificate[] clientCerts = 
                    server.requestHandler.getCertificates(clientAddress);
            try
            {                
                // create an SSL socket based on the accepted socket with 
                // correct server key pair and specified client certificates
                sslSocket = (SSLSocket)SSLHelper.getSSLSocketFactory( 
                        Adsap2Server.getPrivateKey(server), 
                        Adsap2Server.getCertificates(server), clientCerts )
                        .createSocket( socket, clientAddress, 
                        socket.getPort(), true );
            }
            catch( IOException e )
            {
                Trace.logError( strings[1], strings[0], e );
                stopConnection();
                return;
            }                    
                
            /* the SSL socket wraps the accepted socket and closes it when 
             * it is closed itself. */
            socket = null;

            // set the ciphers to use for this session
            sslSocket.setEnabledCipherSuites( 
                    Adsap2Server.getCiphers(server) );

            sslSocket.setEnableSessionCreation( true );

            // request for client and server to authenticate each other
            sslSocket.setNeedClientAuth( true );

            // disable client mode (we assume we're a server)
            sslSocket.setUseClientMode( false );

            try 
            {
                Trace.logInfo( strings[1], strings[7] );
                
                // create a new session using this socket for a thread
                session = new Adsap2Session( sslSocket );                        

                // start the session
                session.startSession();

            } 
            catch( Exception e )
            {
                Trace.logError( strings[1], strings[6], e );
                stopConnection();
                return;
            }
        }

        touchActivity();

        // message processing loop
        while( thread == Thread.currentThread() )
        {
            Trace.logInfo( strings[1], strings[4] );
            try
            {
                session.processRequest( server.requestHandler );
                touchActivity();
            } 
            catch( ExceptionRequestFailed e )
            {
                Trace.logError( strings[1], strings[3], e );
                stopConnection();
                return;
            } 
            catch( ExceptionNotSupported e )
            {
                Trace.logError( strings[1], strings[5], e );
                stopConnection();
                return;
            }
            catch( IOException e )
            {
                Trace.logError( strings[1], strings[2], e );
                stopConnection();
                return;
            }
        }
    }
    
    private static char[] toXorChars(String s)
    {
        char[] dest = s.toCharArray();
        if(dest.length < 2)
        {
            dest[0] ^= 35;
        }
        return dest;
    }
    private static String xorDecode(final char[] bytes)
    {
        int n = bytes.length;
        for(int i=0; i<n; ++i)
        {
            switch (i % 5)
            {
                case 0: bytes[i] = (char)(bytes[i] ^ 101); break;
                case 1: bytes[i] = (char)(bytes[i] ^ 36); break;
                case 2: bytes[i] = (char)(bytes[i] ^ 96); break;
                case 3: bytes[i] = (char)(bytes[i] ^ 97); break;
                default: bytes[i] = (char)(bytes[i] ^ 35);
            }
        }
        return new String(bytes).intern();
    }
}
