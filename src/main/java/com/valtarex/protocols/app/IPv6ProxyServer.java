/*
 * Starts a background thread on construction. That thread binds the first free port at or above
 * the given one, accepts one connection from a loopback address, and hands it to an
 * IPv6ProxyClient bound for the configured host and port. getPort blocks on the object monitor
 * until the ready flag shows the listener is up or has failed, and returns -1 after a failure.
 * Only one client is served: once it is accepted, or accept fails, run returns. stop closes the
 * listener and that client, then interrupts the thread.
 */
package com.valtarex.protocols.app;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A gateway server which will redirect connections from IPv6 to IPv4 hosts.
 * <p>
 * To use the gateway do:
 * </p>
 * 
 * <pre>
 * IPv6ProxyServer ipv6Server = new IPv6ProxyServer(hostname, port, timeout);
 * int localPort = ipv6Server.getPort();
 * Socket s = new Socket(&quot;[0:0:0:0:0:0:0:1]&quot;, localPort);
 * OutputStream os = s.getOutputStream();
 * InputStream is = s.getInputStream();
 * </pre>
 */
public class IPv6ProxyServer implements Runnable {

   String host = "";
   int port = 0;
   /**
    * The port actually bound, which can be above port when lower ones are taken. It is set to -1
    * when setup or accept fails.
    */
   int listenPort = 0;
   /**
    * Passed to setSoTimeout in milliseconds. 0 lets accept wait forever; otherwise an idle
    * listener throws and ends run.
    */
   int timeout = 0;
   ServerSocket serverSocket = null;
   IPv6ProxyClient client = null;

   private Thread thread = null;

   /* Set once the listening socket is set up or has failed; guards the wait in getPort() */
   private boolean ready = false;

   private static final String[] logText = {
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

   public IPv6ProxyServer(String host, int port, int timeout) {
      Trace.logInfo(logText[16], logText[15] + host + logText[13] + port + logText[17] + timeout);

      this.host = host;
      this.port = port;
      this.timeout = timeout;

      // The thread starts inside the constructor, so listenPort may still be 0 when it returns;
      // callers read it through getPort, which waits.
      thread = new Thread(this, logText[14] + port);
      thread.start();
   }

   @Override
   public void run() {
      try {

         this.listenPort = findFreePort(port);

         Trace.logInfo(logText[6], logText[7] + this.listenPort);

         this.serverSocket = new ServerSocket(this.listenPort);

         // When no connection arrives within timeout ms, accept throws a SocketTimeoutException,
         // which is handled by the inner catch.
         this.serverSocket.setSoTimeout(timeout);

         // Signalled right after binding rather than after accept, so getPort returns before any
         // client has connected.
         synchronized (this) {
            ready = true;
            this.notifyAll();
         }

         Socket clientSocket = null;

         try {
            clientSocket = this.serverSocket.accept();
            // A connection from a non-loopback address is closed and accept is called again, with
            // the same timeout for each wait.
            while (!clientSocket.getInetAddress().isLoopbackAddress()) {
               clientSocket.close();
               clientSocket = null;
               clientSocket = this.serverSocket.accept();
            }

            Trace.logInfo(logText[10], logText[11] + clientSocket.getInetAddress().getHostAddress() + logText[9] + port);
            // The client is given the target port, not listenPort.
            client = new IPv6ProxyClient(host, clientSocket, port);
            client.start();
         } catch (IOException ex) {
            Trace.logError(logText[8], logText[4], ex);
            // ready is already true here, so only getPort calls made after this point see -1.
            this.listenPort = -1;
            if (clientSocket != null) {
               clientSocket.close();
            }
         }
      } catch (IOException ex) {
         Trace.logError(logText[12], logText[5], ex);
         this.listenPort = -1;
         ex.printStackTrace();
         // This path is reached when binding fails before ready was set; without this signal
         // getPort would wait forever.
         synchronized (this) {
            ready = true;
            this.notifyAll();
         }
      }
   }

   public boolean isRunning() {
      // Reports only whether stop has been called, not whether run is still going.
      return thread != null;
   }

   public int getPort() {
      synchronized (this) {
         try {
            // The loop re-checks ready after every wakeup, so a spurious wakeup does not return
            // early.
            while (!ready) {
               this.wait();
            }
         } catch (InterruptedException ex) {
            // On interrupt the wait is abandoned and the current listenPort is returned, which may
            // still be 0.
            ex.printStackTrace();
         }
      }

      Trace.logInfo(logText[1], logText[0] + this.listenPort);

      return this.listenPort;
   }

   public void stop() {
      try {
         if (this.serverSocket != null) {
            // Closing the listener makes a pending accept throw, which ends run through the inner
            // catch.
            this.serverSocket.close();
         }
      } catch (IOException ex) {
         Trace.logError(logText[3], logText[2], ex);
         ex.printStackTrace();
      }

      if (client != null) {
         client.stopClient();
      }

      // The field is cleared before the interrupt so isRunning reports false from here on.
      Thread thr = this.thread;
      this.thread = null;

      if (thr != null) {
         thr.interrupt();
      }
   }

   /**
    * Probes by binding and closing each port from startPort upward and returns the first that
    * binds. For example, with 4000 busy and 4001 free, startPort 4000 yields 4001.
    */
   private int findFreePort(int startPort) {
      int port = startPort;
      while (true) {
         try {
            ServerSocket ss = new ServerSocket(port);
            ss.close();
            break;
         } catch (IOException ex) {
            port++;
         }
      }

      return port;
   }

   private static char[] toXorChars(String text) {
      char[] c = text.toCharArray();
      if (c.length == 1) {
         c[0] ^= 0X46;
      }
      return c;
   }

   private static String decodeXorString(char[] chars) {
      for (int i = 0, len = chars.length; i < len; i++) {
         switch (i % 5) {
            case 0:
               chars[i] = (char) (chars[i] ^ 0X6e);
               break;
            case 1:
               chars[i] = (char) (chars[i] ^ 0X79);
               break;
            case 2:
               chars[i] = (char) (chars[i] ^ 0X03);
               break;
            case 3:
               chars[i] = (char) (chars[i] ^ 0X53);
               break;
            default:
               chars[i] = (char) (chars[i] ^ 0X46);
               break;
         }
      }
      return (new String(chars)).intern();
   }
}
