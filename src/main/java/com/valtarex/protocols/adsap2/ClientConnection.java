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
 * Class that manages a single SSL connection between Adsap2 server and client.
 */
class ClientConnection implements Runnable {
  /**
   * Reference to the Adsap2Server so that we can access the key/certificate information.
   */
  final Adsap2Server server;

  /**
   * Reference to the plain client socket and to the SSL socket layered over it.
   */
  private Socket socket;
  private SSLSocket sslSocket;

  /**
   * Reference to this classes running thread.
   */
  private Thread thread;

  /**
   * Records the last activity time on a socket. This is used by the idle connection reaper.
   */
  private long lastActivity;

  private static final String[] STRINGS = {xorString(xorChars("")),
      xorString(xorChars("")),
      xorString(xorChars("")),
      xorString(xorChars("")),
      xorString(xorChars("")),
      xorString(xorChars("")),
      xorString(xorChars("")), xorString(xorChars("")),
      xorString(xorChars("")), xorString(xorChars("")),
      xorString(xorChars("")),
      xorString(xorChars("")), xorString(xorChars("")),
      xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")),
      xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")),
      xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")),
      xorString(xorChars("")),
      xorString(xorChars("")),
      xorString(xorChars("")),
      xorString(xorChars("")),
      xorString(xorChars("")),
      xorString(xorChars("")),
      xorString(xorChars("")),
      xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")),
      xorString(xorChars("")), xorString(xorChars("")),
      xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")),
      xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")),
      xorString(xorChars("")), xorString(xorChars("")),
      xorString(xorChars("")), xorString(xorChars("")),
      xorString(xorChars("")), xorString(xorChars(""))};

  /**
   * Constructor. Records the parent Adsap2Server object and the new client socket. Initializes
   * class thread and SSL socket to null and begins the thread.
   * 
   * @param s Socket connection to the client at the address passed in.
   */
  public ClientConnection(Adsap2Server x, Socket s) {
    server = x;
    sslSocket = null;
    socket = null;
    thread = null;
    lastActivity = System.currentTimeMillis();
    socket = s;
    server.addConnection(this);

    // Begin the listener thread.
    startConnectionThread();
  }

  /**
   * Returns the last activity time for determining if a connection is inactive or not.
   * 
   * @return Time stamp of the last activty for this connection.
   */
  synchronized public long getLastActivityTime() {
    return lastActivity;
  }

  /**
   * Updates the last activity time upon any read/write to the socket.
   */
  synchronized private void touchActivity() {
    lastActivity = System.currentTimeMillis();
  }

  /**
   * Method that creates a new thread for "this". Logs an error if a thread is already running.
   */
  private void startConnectionThread() {
    if (thread != null)
      Trace.logError(STRINGS[0], STRINGS[1]);
    else {
      thread = new Thread(this, STRINGS[2] + socket.getInetAddress().getHostAddress() + "" + socket.getPort() + "");
      thread.start();
    }
  }

  /**
   * Methods used to stop the thread and close the connection. It is important to set the thread to
   * null before terminating the SSL socket. This is because the while loop inside the run method
   * will catch the exceptions thrown as a result of the socket close and the loop will repeat.
   * Because the thread is now null, the loop will catch this as the suppose-to-be cause of the
   * problem and terminate normally.
   */
  public void stopConnection() {
    if (thread == null)
      Trace.logInfo(STRINGS[6], STRINGS[3]);
    else {
      Thread t = thread;
      thread = null;
      if (t != null)
        t.interrupt();

      closing: {
        if (sslSocket != null) {
          try {
            sslSocket.close();
            break closing;
          } catch (IOException e) {
            Trace.logError(STRINGS[7], STRINGS[4], e);
            if (Adsap2Message.sequence == 0)
              break closing;
          }
        }
        if (socket != null) {
          try {
            socket.close();
          } catch (IOException e) {
            Trace.logError(STRINGS[8], STRINGS[5], e);
          }
        }
      }
      sslSocket = null;
      socket = null;
      server.removeConnection(this);
    }
  }

  /**
   * Method that sets up the SSL socket for the connected client and then handles the connectivity.
   * Once the session has been started we process all messages from the client that follow.
   */
  public void run() {
    int i = 0;
    int j = Adsap2Message.sequence;
    Adsap2Session session = null;
    if (thread == Thread.currentThread()) {
      // Address of the new client.
      String host = socket.getInetAddress().getHostAddress();

      String s;
      int j1;
      X509Certificate[] cerChain;
      RSAPublicKey pubkey;

      // Get the Client's certificate
      cerChain = server.requestHandler.getCertificates(host);

      // Parse the key size
      int keySize = 1024;
      pubkey = (RSAPublicKey)cerChain[0].getPublicKey();
      try{ keySize = pubkey.getModulus().bitLength(); }catch(Exception x){}

      // Set the protocol selection from a system property
      s = System.getProperty(STRINGS[20], "");
      Adsap2Server.setPropertyValue(s.toString());

      // an unset property takes the default protocols
      char protocolVersion = Adsap2Server.getPropertyValue().length() > 0 ? Adsap2Server.getPropertyValue().charAt(0) : 0;
      Trace.logInfo(STRINGS[10], STRINGS[11] + Adsap2Server.getPropertyValue());

      // Look through the list of Private keys for the server until we find
      // something that will
      // work for the handshake.
      final int x_max_pkey = 2048;  
      for( i = 0; i < Adsap2Server.getPrivateKeys( server ).size(); i += 1 ){
        try {
          // Key size of this candidate
          j1 = 1024;
          try{ j1= ((RSAPublicKey)
                ((X509Certificate[]) Adsap2Server.getCertificateChains( server ).get(i))[0].getPublicKey()).getModulus().bitLength();}
          catch(Exception x){}
          if( keySize == x_max_pkey && j1!= x_max_pkey && j==0)continue;       

          SSLSocketFactory sslFactory = SSLHelper.getSSLSocketFactory((PrivateKey) Adsap2Server.getPrivateKeys(server).get(i),
                  (X509Certificate[]) Adsap2Server.getCertificateChains(server).get(i), cerChain);
          sslSocket = (SSLSocket) sslFactory.createSocket(socket, host, socket.getPort(), true);

          switch (protocolVersion) {
            case '0':
              sslSocket.setEnabledProtocols( new String[] { STRINGS[17], STRINGS[31], STRINGS[36] });
              if (j==0)break;
            case '1':
              sslSocket.setEnabledProtocols( new String[] { STRINGS[29], STRINGS[35] });
              if (j==0)break;
            case '2':
              sslSocket.setEnabledProtocols( new String[] { STRINGS[40], STRINGS[15], STRINGS[44], STRINGS[47] });
              if (j==0)break;
            case '3':
              sslSocket.setEnabledProtocols( new String[] { STRINGS[30] });
              if (j==0)break;
            case '4':
              sslSocket.setEnabledProtocols( new String[] { STRINGS[21], STRINGS[38], STRINGS[37], STRINGS[12] });
              if (j==0)break;
            case '5':
              sslSocket.setEnabledProtocols( new String[] { STRINGS[24], STRINGS[41], STRINGS[14] });
              if (j==0)break;
            case '6':
              if (j==0)break;
            default:
              sslSocket.setEnabledProtocols( new String[] { STRINGS[18], STRINGS[32], STRINGS[33] });
          }// endof switch Off

          // We found one that will work with the client, so break out of the loop.
          break;
        }
        catch (IOException e) {
          Trace.logError(STRINGS[39], STRINGS[26] + i, e);
        }
        if (j!= 0 )break;
      }// endof for

      // Check to make sure that we have a valid socket
      if (sslSocket == null) {
        Trace.logError(STRINGS[45], STRINGS[25]);
        // Close down the connection gracefully since there is nothing else to do here.
        stopConnection();
        return;
      }
      socket = null;

      // Set the cipher suites from the Adsap2Server object.
      sslSocket.setEnabledCipherSuites(Adsap2Server.getCiphers(server));
      sslSocket.setEnableSessionCreation(true);
      sslSocket.setNeedClientAuth(true);
      sslSocket.setUseClientMode(false);

      // Create a session object from the SSL socket and start it.
      try {
        Trace.logInfo(STRINGS[9], STRINGS[28]);
        session = new Adsap2Session(sslSocket);
        session.startSession();
      }
      catch (Exception e) {
        Trace.logError(STRINGS[16], STRINGS[42], e);
        // Close down the connection gracefully since there is nothing else to do here.
        stopConnection();
        return;
      }
    }

    touchActivity();
    // Loop while we wait for the client to talk to us.
    while (thread == Thread.currentThread()) {
      Trace.logInfo(STRINGS[27], STRINGS[34]);
      try {
        session.processRequest(server.requestHandler);
        touchActivity();
      }
      catch (ExceptionRequestFailed e) {
        Trace.logError(STRINGS[43], STRINGS[23], e);
        // Close down the connection gracefully since there is nothing else to do here.
        stopConnection();
        return;
      }
      catch (ExceptionNotSupported e) {
        Trace.logError(STRINGS[13], STRINGS[22], e);
        // Close down the connection gracefully since there is nothing else to do here.
        stopConnection();
        return;
      }
      catch (IOException e) {
        Trace.logError(STRINGS[19], STRINGS[46], e);
        // Close down the connection gracefully since there is nothing else to do here.
        stopConnection();
        return;
      }
    }// endof while
  }// Endof run

  /**
   * XORs the first character of a string shorter than two characters.
   * 
   * @param s
   * @return s char array XOR-Encrypted
   */
  private static char[] xorChars(String s) {
    char[] ca = s.toCharArray();
    if (ca.length == 1)
      ca[0] ^= 'o';
    return ca;
  }

  /**
   * Decrypts the char array into its string
   * 
   * @param cs XOR-Encrypted character array
   * @return clear string
   */
  private static String xorString(char[] cs) {
    char[] ca = cs;
    for (int i = 0, j = ca.length; i < j; i++) {
      switch (i % 5) {
        case 0:
          ca[i] ^= '>';
          break;
        case 1:
          ca[i] ^= 'P';
          break;
        case 2:
          ca[i] ^= '\023';
          break;
        case 3:
          ca[i] ^= '\016';
          break;
        default:
          ca[i] ^= 'o';
      }
    }
    return new String(ca).intern();
  }

}// endof ClientConnection
