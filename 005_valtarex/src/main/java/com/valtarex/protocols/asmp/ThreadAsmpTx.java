/*
 * Sends queued ASMP requests to one output stream from a worker thread. Callers add requests
 * through enqueue, and each performTask call takes one request, frames it with header, sequence,
 * command ID and length, then writes and flushes it. An I/O error drops the stream and clears
 * running, after which enqueue rejects requests with an IOException.
 */
package com.valtarex.protocols.asmp;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.util.BlockingQueue;
import com.valtarex.lib.util.ThreadContinuous;
import com.valtarex.protocols.snmp.AsnOctetString;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ThreadAsmpTx extends ThreadContinuous {
   private BlockingQueue queue = new BlockingQueue();
   /**
    * Becomes false only after a write fails; enqueue checks it so callers learn the stream is
    * broken.
    */
   private boolean running = true;
   private OutputStream output = null;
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
      decodeString(xorChars(""))};

   ThreadAsmpTx(String targethostname, OutputStream output) {
      super(5L);
      Trace.logFine(strings[2], strings[0]);
      super.setName(strings[1] + targethostname + "");
      this.output = output;
   }

   void enqueue(AsmpRequest request) throws IOException {
      if (this.running) {
         this.queue.add(request);
      } else {
         throw new IOException();
      }
   }

   protected void performTask() {
      try {
         try {
            // remove is called with a 1000 limit; ExceptionNoValue is caught silently below, so
            // that case ends this call without writing anything.
            AsmpRequest request = (AsmpRequest)this.queue.remove(1000L);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream daos = new DataOutputStream(baos);
            // Frame: byte 1, the low byte of each char of a fixed header string, 2-byte sequence,
            // 1-byte command ID, 4-byte length, data, byte 13. The keep-alive's 11-byte body with
            // command 38 gives header, sequence, 26, 00 00 00 0B, the 11 bytes, 0D.
            daos.writeByte(1);
            daos.writeBytes(strings[4]);
            daos.writeShort(request.getSequence());
            daos.writeByte(request.getCommandID());
            byte[] data = request.getData();
            daos.writeInt(data.length);
            daos.write(data);
            daos.writeByte(13);
            // The whole frame is built in memory first, so it goes to the stream as one write and
            // flush.
            byte[] bMsg = baos.toByteArray();
            AsnOctetString os = new AsnOctetString(data);
            Trace.logFine(strings[6], strings[5] + os.getStringValue());
            this.output.write(bMsg);
            this.output.flush();
         } catch (ExceptionInvalidArgument e) {
            Trace.logError(strings[8], e.getMessage());
         } catch (ExceptionNoValue noValue) {
         }

      } catch (IOException e) {
         Trace.logError(strings[7], strings[3] + e.getMessage());
         // Dropping the stream and clearing running makes later enqueue calls throw IOException
         // instead of queuing requests that cannot be sent.
         this.output = null;
         this.running = false;
      }
   }

   /**
    * Only writes a trace entry, and any exception from it is swallowed.
    */
   protected void cleanup() {
      try {
         Trace.logFine(strings[10], strings[9]);
      } catch (Exception ignored) {
      }

   }

   // First stage of decoding the string table: single-character strings get an extra XOR.
   private static char[] xorChars(String xorString) {
      char[] chars = xorString.toCharArray();
      if (chars.length < 2)
         chars[0] = (char)(chars[0] ^ 3);
      return chars;
   }

   // Second stage: XOR each character with a repeating five-value key.
   private static String decodeString(char[] data) {
      int dataLength = data.length;

      for (int i = 0; i < dataLength; ++i) {
         int b;
         switch (i % 5) {
            case 0:
               b = 17;
               break;
            case 1:
               b = 64;
               break;
            case 2:
               b = 66;
               break;
            case 3:
               b = 6;
               break;
            default:
               b = 3;
         }

         data[i] = (char)(data[i] ^ b);
      }

      return new String(data).intern();
   }
}
