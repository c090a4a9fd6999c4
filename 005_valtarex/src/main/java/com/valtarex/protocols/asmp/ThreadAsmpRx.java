/*
 * Runs a receive loop on a ThreadContinuous that reads framed ASMP messages from a session's
 * DataInputStream and queues them for pollRequest. performTask reads one byte, and when that byte
 * is 1 it reads a 4-byte cookie, an unsigned 16-bit version, an unsigned byte type, a 32-bit
 * length, that many payload bytes and an end byte that must be 13. A complete frame becomes an
 * AsmpRequest on the queue. Frames with a wrong cookie, a length over 262144 or a wrong end byte
 * are logged and dropped. On any exception, the thread reports a lost connection to the session
 * and usually stops itself.
 */
package com.valtarex.protocols.asmp;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;
import com.valtarex.lib.util.BlockingQueue;
import com.valtarex.lib.util.ThreadContinuous;
import com.valtarex.protocols.snmp.AsnOctetString;

import java.io.DataInputStream;
import java.util.ResourceBundle;

public class ThreadAsmpRx extends ThreadContinuous
{
   private int counter = 0;

   /**
    * This queue is the state shared between threads: performTask adds to it and pollRequest
    * removes from it.
    */
   private BlockingQueue messageQueue = new BlockingQueue();

   private DataInputStream input = null;

   public static final long MSGLOOP_SLEEP_TIME = 5;

   /**
    * Set true by the constructor and cleared only when a read failure stops the thread.
    */
   private boolean connected = false;

   private ThreadAsmpSession session = null;
 
   /**
    * Loaded when the class is initialized; performTask uses it to look up the connection-lost text
    * passed to the session.
    */
   static ResourceBundle bundle = ResourceBundle.getBundle(decryptString(stringToChars("")));

   private static final String strings[] = {
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")),
         decryptString(stringToChars("")) };

   /**
    * Calls toString on the session's target address to build the thread name, so the session needs
    * a target address at construction; the constructor does not start the thread.
    */
   ThreadAsmpRx(ThreadAsmpSession session, DataInputStream input){
      super(MSGLOOP_SLEEP_TIME);
      Trace.logFine(strings[41], strings[43]);
      setName(String.valueOf(String.valueOf(strings[42])).concat(String.valueOf(String.valueOf(session.getTargetAddress().toString()))));
      this.input = input;
      this.session = session;
      connected = true;
   }

   /**
    * Waits on the queue using a timeout of 1000L; an ExceptionInvalidArgument is logged and
    * rethrown as ExceptionNoValue, so callers handle a single exception type.
    */
   AsmpRequest pollRequest() throws ExceptionNoValue
   {
      AsmpRequest result = null;
      try {
         result = (AsmpRequest) messageQueue.remove(1000L);
      } catch (ExceptionInvalidArgument e) {
         Trace.logError(strings[0], e.getMessage(), e);
         throw new ExceptionNoValue();
      }
      return result;
   }

   protected void performTask()
   {
      try {
         Trace.logFine(strings[19], strings[30]);
         // readByte blocks until a byte arrives; any byte other than 1 is skipped without a log
         // entry, and the next call examines the following byte.
         byte startMarker = input.readByte();
         // 1 marks the start of a message
         if(startMarker == 1){
            Trace.logFine(strings[13], strings[31]);

            /**********************************************************************/
            /* Get Header Data **************************************************/
            /**********************************************************************/          
            Trace.logFine(strings[35], strings[9]);

            // Verify magic cookie
            final byte magicBuffer[] = new byte[4];
            // readFully blocks until all four bytes arrive or throws EOFException, which the catch
            // below treats as a lost connection.
            input.readFully(magicBuffer, 0, 4);
            // The cookie is decoded with the platform default charset and compared
            // case-insensitively.
            String magicCookie = new String(magicBuffer);
            Trace.logFine(strings[17], String.valueOf(String.valueOf(strings[2])).concat(String.valueOf(String.valueOf(magicCookie))));
            if (!magicCookie.equalsIgnoreCase(strings[15])) {
               Trace.logError(strings[25], strings[8]);
               return;
            }

            // Get Protocol Version Number
            Trace.logFine(strings[6], strings[28]);
            // DataInputStream reads multi-byte fields in big-endian order; for example, bytes 0x00
            // 0x02 give version 2.
            int protocolVersion = input.readUnsignedShort();
            Trace.logFine(strings[32], String.valueOf(String.valueOf(strings[40])).concat(String.valueOf(String.valueOf(protocolVersion))));
            
            // Get Message Type
            Trace.logFine(strings[29], strings[10]);
            int messageType = input.readUnsignedByte();
            Trace.logFine(strings[20], String.valueOf(String.valueOf(strings[4])).concat(String.valueOf(String.valueOf(messageType))));
            
            // Get Message Length
            Trace.logFine(strings[33], strings[5]);
            // The length is a signed 32-bit big-endian value that counts only the payload bytes
            // between the header and the end byte.
            int messageLength = input.readInt();
            Trace.logFine(strings[36], String.valueOf(String.valueOf(strings[37])).concat(String.valueOf(String.valueOf(messageLength))));
            // The 262144-byte cap (256 KiB) limits the buffer allocated for one frame; for
            // example, a length of 300000 is rejected before any allocation.
            if(messageLength > 262144){
               Trace.logError(strings[14], strings[39]);
               return;
            }
            
            /**********************************************************************/
            /* Get Message Data **************************************************/
            /**********************************************************************/
            Trace.logFine(strings[22], strings[34]);
            // The buffer is sized exactly to messageLength, so a length of 0 gives an empty
            // payload.
            byte messageBuffer[] = new byte[messageLength];
            input.readFully(messageBuffer, 0, messageLength);

            /***********************************************************************/
            /** Get TrailerData ****************************************************/
            /***********************************************************************/
            Trace.logFine(strings[11], strings[27]);
            Trace.logFine(strings[7], strings[24]);

            // Get End Marker
            byte endMarker = input.readByte();
            // The end byte is checked only after the payload has been read, so a frame with a bad
            // terminator is discarded in full.
            if(endMarker != 13){
               Trace.logError(strings[18], String.valueOf(String.valueOf(strings[16])).concat(String.valueOf(String.valueOf(endMarker))));
               return;
            }

            Trace.logFine(strings[26], strings[23]);

            // Construct the received message and queue it
            AsmpRequest m = new AsmpRequest(messageBuffer, messageType, protocolVersion);
            // The payload is wrapped in an AsnOctetString only to log it; the queued object is m.
            AsnOctetString ans = new AsnOctetString(messageBuffer);
            Trace.logFine(strings[38], String.valueOf(String.valueOf(strings[12])).concat(String.valueOf(String.valueOf(ans.getStringValue()))));
            
            // Frames are queued in arrival order for pollRequest.
            messageQueue.add(m);
         }

      } catch (Exception e) {
         // Any exception ends up here, including an EOFException or IOException from the stream.
         Trace.logFine(strings[1], String.valueOf(String.valueOf(strings[21])).concat(String.valueOf(String.valueOf(e.getMessage()))));
         // The observer is notified on every failure, even when the thread keeps running
         // afterwards.
         session.notifyObserverConnectionLost(bundle.getString(strings[3]));
         // A backward-compatible SSL session whose setup is not yet complete keeps this thread running.
         if (session.isSslConnection()) {
             // An SSL session stops the thread unless it is backward-compatible and its setup has
             // not finished; in that case input and connected keep their values.
             if (!(session.isBackwardCompatible() && !session.isSessionSetupComplete())){
                 input = null;
                 connected = false;
                 this.stopThread();
             }
         } else{
             // A non-SSL session always stops on the first failure.
             input = null;
             connected = false;
             this.stopThread();
         }
      }
   }

   /**
    * Any exception from the trace call is swallowed, so cleanup never throws.
    */
   protected void cleanup(){
       try{
          Trace.logFine(strings[44], strings[45]); 
       }catch(Exception e){
          // do nothing
       }
   }
   
   /**
    * Stays true while a backward-compatible SSL session keeps the thread running after a read
    * failure.
    */
   public boolean isConnected(){
      return connected;
   }


   // Strings to decrypt
   private static char[] stringToChars(String s){
     char[] ac = s.toCharArray();
     // For a one-character literal, its character is XORed with a fixed value before decryptString
     // runs.
     if(ac.length < 2){
         ac[0] = (char)(ac[0] ^ 0x7f);
     }
     return ac;
   }

   private static String decryptString(char[] ac){
     char[] decrypted = ac;
     for(int i = 0, len = decrypted.length; i < len; i++){
       // XORs each character in place with the five-entry key at position modulo 5, then interns
       // the result.
       decrypted[i] = (char)(decrypted[i] ^
             new int[] {119, 71, 117, 85, 127}[i%5]);
     }
     return new String(decrypted).intern();
   }
}
