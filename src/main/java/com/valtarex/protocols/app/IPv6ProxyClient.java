package com.valtarex.protocols.app;

import com.valtarex.lib.debug.Trace;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * IPv6ProxyClient implements an IPv6 to IPv4 gateway
 */
public class IPv6ProxyClient extends Thread {

   Socket clientSocket = null;
   Socket remoteSocket = null;
   DataInputStream remoteInput = null;
   DataOutputStream remoteOutput = null;
   int port = 4122;
   boolean stopped = false;
   String host = "";

   private static final String[] logText = {
           decodeXorString(toXorChars("")),
           decodeXorString(toXorChars("")),
           decodeXorString(toXorChars("")),
           decodeXorString(toXorChars("")),
           decodeXorString(toXorChars("")),
           decodeXorString(toXorChars("")),
           decodeXorString(toXorChars(""))
   };

   public IPv6ProxyClient(String host, Socket clientSocket, int port) {
      Trace.logInfo(logText[3], logText[4] + host + logText[6] + clientSocket + logText[5] + port);
      this.host = host;
      this.clientSocket = clientSocket;
      this.port = port;
   }

   /**
    * Close client sockets
    */
   private void closeSockets() {
      try {
         clientSocket.close();
         if (remoteSocket != null) {
            remoteSocket.close();
         }

      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   /**
    * Stop this client
    */
   public void stopClient() {
      closeSockets();
      stopped = true;
   }

   /**
    * Running the client
    * Starts a thread to read from the remote host.
    * Starts a thread to read from the local host.
    */
   @Override
   public void run() {
      try {
         Trace.logInfo(logText[1], logText[0] + host + logText[2] + this.port);
         remoteSocket = new Socket(host, this.port);
         remoteInput = new DataInputStream(remoteSocket.getInputStream());
         remoteOutput = new DataOutputStream(remoteSocket.getOutputStream());
         /* Create a thread to read from the remote host. */
         (new ClientWriteThread(this)).start();
         /* Create a thread to read from the local host. */
         (new ClientReadThread(this)).start();
      } catch (UnknownHostException e) {
         System.err.println(e);
      } catch (IOException e) {
         System.err.println(e);
      }
   }

   /**
    * Lets other classes of this package close the sockets of the given client
    */
   static void closeSocketsOf(IPv6ProxyClient client) {
      client.closeSockets();
   }

   private static char[] toXorChars(String text) {
      char[] c = text.toCharArray();
      if (c.length == 1) {
         c[0] ^= 0X79;
      }
      return c;
   }

   private static String decodeXorString(char[] chars) {
      for (int i = 0, len = chars.length; i < len; i++) {
         switch (i % 5) {
            case 0:
               chars[i] = (char) (chars[i] ^ 0X2A);
               break;
            case 1:
               chars[i] = (char) (chars[i] ^ 0X7E);
               break;
            case 2:
               chars[i] = (char) (chars[i] ^ 0X03);
               break;
            case 3:
               chars[i] = (char) (chars[i] ^ 0X24);
               break;
            default:
               chars[i] = (char) (chars[i] ^ 0X79);
               break;
         }
      }
      return (new String(chars)).intern();
   }

}
