package com.valtarex.dsview.client.viewer;

import java.applet.Applet;
import java.net.Socket;

import netscape.javascript.JSObject;

// this applet is responsible for closing open sessions on the local machine.
public class CloseOpenSessionsApplet extends Applet
   {
   public void init()
      {
      try
         {
         // the session id is created from the client side browser session id
         String         szHashedBrowserSessionId = getParameter("sid");
         int            nHashedBrowserSessionId  = szHashedBrowserSessionId.hashCode();

         // Negative hashes are flipped so the id text has no minus sign, e.g. -42 becomes "42".
         if (nHashedBrowserSessionId < 0)
            {
            nHashedBrowserSessionId *= -1;
            }

         szHashedBrowserSessionId = String.valueOf(nHashedBrowserSessionId);
         shutdownSessions(szHashedBrowserSessionId);
         // The serial id is used unhashed; if it is absent, shutdownSessions logs and returns.
         shutdownSessions(getParameter("serialSid"));
         }
      finally
         {
         new Thread(new Runnable()
         {
         public void run()
            {
            // The close runs 500 ms after the eval.
            JSObject.getWindow(CloseOpenSessionsApplet.this).eval("window.setTimeout('window.close()', 500)");
            }
         }
         ).start();
         }
      }

   private void shutdownSessions(String szSessionId)
      {
      String szFileId = AppletSessionHelper.getTempFileId(szSessionId);
      Socket socket   = null;

      try
         {
         System.out.println("CloseOpenSessionsApplet.shutdownSessions session id=" + szSessionId);
         System.out.println("CloseOpenSessionsApplet.shutdownSessions file id=" + szFileId);

         // Both ids are needed to find the port.
         if ((szSessionId == null) || (szFileId == null))
            {
            System.out.println("CloseOpenSessionsApplet.shutdownSessions session id or file id cannot be found");
            return;
            }

         // the right port number is now extracted
         int nSocketPort = AppletSessionHelper.getTcpSocketPort(szFileId);

         // A port of -1 means none was found.
         if (nSocketPort == -1)
            {
            System.out.println("CloseOpenSessionsApplet.shutdownSessions unable to get socket port: " + szFileId);
            return;
            }

         System.out.println("CloseOpenSessionsApplet.shutdownSessions socket port=" + nSocketPort);

         // the right message can now be sent to the right port
         socket = new Socket("127.0.0.1", nSocketPort);

         // Reads on this socket wait at most 3000 ms.
         socket.setSoTimeout(3000);
         // the session id is included in the message to identify the session to close
         String szMsg = szSessionId + "CLOSE OPEN SESSIONS";
         System.out.println("CloseOpenSessionsApplet.shutdownSessions message to viewer session, szMsg=" + szMsg);
         // The message reads like "42CLOSE OPEN SESSIONS", encoded as UTF-8.
         byte[] abyMsg = szMsg.getBytes("utf-8");

         if (
            AppletSessionHelper.sendMsgOnSocket( socket, abyMsg ))
            {
            // On success the failure log is skipped, but finally still closes the socket.
            return;
            }

         System.out.println("CloseOpenSessionsApplet.shutdownSessions message to viewer session unsuccessful.");
         }
      catch (Exception ex)
         {
         ex.printStackTrace();
         }
      finally
         {
         // Close errors are ignored.
         try
            {
            if (socket != null)
               {
               socket.close();
               }
            }
         catch (Exception ex)
            {
            }
         }
      }
   }
