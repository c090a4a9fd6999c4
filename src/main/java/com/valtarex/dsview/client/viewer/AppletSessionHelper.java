package com.valtarex.dsview.client.viewer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.OutputStream;
import java.net.Socket;

// The applet's side of the local viewer sessions: a viewer session writes its TCP port into the
// temp file <java.io.tmpdir>/viewerSession<session id> and answers a message with one byte.
public class AppletSessionHelper
   {
   static final String FILE_PREFIX = "viewerSession";

   private AppletSessionHelper()
      {
      }

   // the temp file id of a session, or null without a session id
   public static String getTempFileId(String szSessionId)
      {
      return (szSessionId == null) ? null : FILE_PREFIX + szSessionId;
      }

   // the port the session's viewer listens on, or -1 if its file is missing or unreadable
   public static int getTcpSocketPort(String szFileId)
      {
      File file = new File(System.getProperty("java.io.tmpdir"), szFileId);

      try (BufferedReader reader = new BufferedReader(new FileReader(file)))
         {
         return Integer.parseInt(reader.readLine().trim());
         }
      catch (Exception ex)
         {
         return -1;
         }
      }

   // sends the message; true once the viewer has answered
   public static boolean sendMsgOnSocket(Socket socket, byte[] abyMsg)
      {
      try
         {
         OutputStream out = socket.getOutputStream();
         out.write(abyMsg);
         out.flush();
         return socket.getInputStream().read() != -1;
         }
      catch (Exception ex)
         {
         ex.printStackTrace();
         return false;
         }
      }
   }
