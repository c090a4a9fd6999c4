/*
 * Checks that an ASMP session is still alive by sending a request made of tagged fields and
 * reading the status field from the reply. The object holds the session it watches and passes
 * 60000 to ThreadContinuous. Every failure path (a send error, a null reply, an unaccepted status,
 * an I/O error or a failed request) ends in notifyObserverConnectionLost on that session, with a
 * message from its resource bundle.
 */
package com.valtarex.protocols.asmp;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.ThreadContinuous;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class SessionKeepAlive extends ThreadContinuous {
   final ThreadAsmpSession session;
   private static final String[] strings = {
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars(""))};

   SessionKeepAlive(ThreadAsmpSession session) {
      super(60000L);
      this.session = session;
   }

   protected void performTask() {
      // Read once into a local, so every branch below sees the same value during this call.
      boolean controlFlag = ThreadAsmpSession.controlFlag;

      try {
         try {
            // The body is a list of fields (tag byte, 2-byte length, value) closed by 255: tag 1
            // with value 60 and tag 2 with value 120, giving the 11 bytes 01 00 02 00 3C 02 00 02
            // 00 78 FF.
            ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
            DataOutputStream daos = new DataOutputStream(bytestream);
            daos.writeByte(1);
            daos.writeShort(2);
            daos.writeShort(60);
            daos.writeByte(2);
            daos.writeShort(2);
            daos.writeShort(120);
            daos.writeByte(255);
            byte[] bBuffer = bytestream.toByteArray();
            // Sent as command 38 with the session's next sequence number; after sending, getData
            // on the same request is parsed as the reply.
            AsmpRequest request = new AsmpRequest(bBuffer, 38, ThreadAsmpSession.nextSequence(this.session));
            Trace.logFine(strings[0], strings[15]);
            // Any non-zero result from sendRequest is reported as a lost connection and ends this
            // check.
            if (ThreadAsmpSession.sendRequest(this.session, request, this.session.getIntProperty(strings[18], strings[24])) != 0) {
               Trace.logError(strings[22], strings[11]);
               this.session.notifyObserverConnectionLost(ThreadAsmpSession.resources.getString(strings[20]));
               return;
            }

            bBuffer = request.getData();
            if (bBuffer == null) {
               Trace.logError(strings[8], strings[10]);
               this.session.notifyObserverConnectionLost(ThreadAsmpSession.resources.getString(strings[13]));
               return;
            }

            ByteArrayInputStream bais = new ByteArrayInputStream(bBuffer);
            DataInputStream dais = new DataInputStream(bais);
            // Stays 4097 when the reply has no tag 1 field, so such a reply reaches the failure
            // path below.
            int returnCode = 4097;

            // Read tagged fields until the 255 end marker; tag 1 carries the status code.
            while (true) {
               // If the reply ends before the 255 marker, readUnsignedByte throws EOFException,
               // which the IOException handler reports as a lost connection.
               int cmd = dais.readUnsignedByte();
               if (cmd == 255 && !controlFlag) {
                  break;
               }

               if (cmd == 1) {
                  // Tag 1 discards its 2-byte length and keeps the next 2 bytes as the status; for
                  // example, the reply 01 00 02 01 00 FF gives returnCode 256.
                  dais.readUnsignedShort();
                  returnCode = dais.readUnsignedShort();
                  if (!controlFlag) {
                     continue;
                  }
               }

               // Any other tag is skipped by reading its length and then that many bytes.
               int status = dais.readUnsignedShort();
               byte[] data = new byte[status];
               dais.readFully(data);
               if (controlFlag) {
                  break;
               }
            }

            Trace.logFine(strings[7], strings[21] + returnCode);
            // Status 0 and status 256 both mean the session is alive; every other value is
            // reported as a lost connection.
            if (returnCode == 0) {
               Trace.logFine(strings[3], strings[9]);
               if (!controlFlag) {
                  return;
               }
            }

            if (returnCode == 256) {
               Trace.logFine(strings[14], strings[19]);
               if (!controlFlag) {
                  return;
               }
            }

            Trace.logError(strings[23], strings[12]);
            this.session.notifyObserverConnectionLost(ThreadAsmpSession.resources.getString(strings[4]));
         } catch (IOException e) {
            Trace.logError(strings[2], strings[5]);
            this.session.notifyObserverConnectionLost(ThreadAsmpSession.resources.getString(strings[1]));
            return;
         }
      } catch (ExceptionRequestFailed failed) {
         Trace.logError(strings[6], strings[17] + failed.getMessage());
         this.session.notifyObserverConnectionLost(ThreadAsmpSession.resources.getString(strings[16]));
         return;
      }

   }

   // First stage of decoding the string table: single-character strings get an extra XOR.
   private static char[] xorChars(String xorString) {
      char[] chars = xorString.toCharArray();
      if (chars.length < 2)
         chars[0] = (char)(chars[0] ^ 0x1f);
      return chars;
   }

   // Second stage: XOR each character with a repeating five-value key.
   private static String decodeString(char[] data) {
      int dataLength = data.length;

      for (int i = 0; i < dataLength; ++i) {
         int b;
         switch (i % 5) {
            case 0:
               b = 55;
               break;
            case 1:
               b = 89;
               break;
            case 2:
               b = 127;
               break;
            case 3:
               b = 45;
               break;
            default:
               b = 31;
         }

         data[i] = (char)(data[i] ^ b);
      }

      return new String(data).intern();
   }
}
