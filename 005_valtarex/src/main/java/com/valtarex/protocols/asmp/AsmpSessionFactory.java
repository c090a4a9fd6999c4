/*
 * Acts as the commons-pool keyed factory for ASMP sessions and as an Observable that reports
 * sessions failing validation. makeObject returns the key itself, while live ThreadAsmpSession
 * objects come from createSession, so destroy, validate and passivate skip String entries and act
 * only on sessions. Closing a session logs out first and then stops its thread.
 */
package com.valtarex.protocols.asmp;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Observable;

import org.apache.commons.pool.KeyedPoolableObjectFactory;

class AsmpSessionFactory extends Observable implements KeyedPoolableObjectFactory {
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

   private AsmpSessionFactory() {
   }

   /**
    * The pool's object for a key is the key itself and no connection is opened, which is why the
    * other callbacks treat String entries as placeholders.
    */
   public Object makeObject(Object key) {
      return key;
   }

   /**
    * Resolves the host, then builds a session using the retry count and delay from
    * AnonymousAsmpConnectionPool; an UnknownHostException from the lookup is raised before any
    * session exists, so nothing needs closing.
    */
   public ThreadAsmpSession createSession(String iTargetHostname) throws UnknownHostException, IOException {
      ThreadAsmpSession session = null;
      Trace.logInfo(strings[4], strings[5] + iTargetHostname + "");
      InetAddress address = InetAddress.getByName(iTargetHostname);
      session = new ThreadAsmpSession(address, false, 30000, AnonymousAsmpConnectionPool.getRetryCount(), AnonymousAsmpConnectionPool.getRetryDelay());

      // A false return from startSession becomes an IOException so one catch handles both failure
      // cases: the half-started session is closed before the exception reaches the caller.
      try {
         if (!session.startSession()) {
            throw new IOException(strings[6]);
         } else {
            return session;
         }
      } catch (IOException e) {
         closeSession(session);
         throw e;
      }
   }

   public void destroyObject(Object key, Object obj) {
      if (obj != null && !(obj instanceof String)) {
         ThreadAsmpSession session = (ThreadAsmpSession)obj;
         Trace.logInfo(strings[3], strings[2] + (String)key + "");
         closeSession(session);
      }
   }

   public boolean validateObject(Object key, Object obj) {
      if (obj == null || obj instanceof String)
         return obj != null;
      ThreadAsmpSession session = (ThreadAsmpSession)obj;
      if (session != null && key != null) {
         // Only status 2 counts as healthy; any other status logs the target address, passes the
         // session to observers and makes the pool discard it.
         if (session.getSessionStatus() != 2) {
            Trace.logInfo(strings[9], strings[7] + session.getTargetAddress().getHostAddress() + "");
            this.notifyObservers(session);
            return false;
         } else {
            return true;
         }
      } else {
         Trace.logInfo(strings[10], strings[8]);
         return false;
      }
   }

   public void activateObject(Object key, Object obj) {
   }

   public void passivateObject(Object key, Object obj) {
      if (obj != null && !(obj instanceof String)) {
         ThreadAsmpSession session = (ThreadAsmpSession)obj;
         // Clears the user name before the session goes back to the pool, so the next borrower
         // does not inherit it.
         session.setUsername(null);
      }
   }

   /**
    * Observable delivers only after setChanged, so calling it here lets every notifyObservers call
    * on this factory reach the observers.
    */
   @Override
   public void notifyObservers(Object arg) {
      this.setChanged();
      super.notifyObservers(arg);
   }

   private static void closeSession(ThreadAsmpSession session) {
      if (session != null) {
         // A failed logout is only logged, and the finally block stops the session thread whether
         // logout succeeded or not.
         try {
            session.logout();
         } catch (ExceptionRequestFailed failed) {
            Trace.logInfo(strings[1], strings[0]);
         } finally {
            session.stopThread();
         }

      }
   }

   // First stage of decoding the string table: single-character strings get an extra XOR.
   private static char[] xorChars(String xorString) {
      char[] chars = xorString.toCharArray();
      if (chars.length < 2)
         chars[0] = (char)(chars[0] ^ 120);
      return chars;
   }

   // Second stage: XOR each character with a repeating five-value key.
   private static String decodeString(char[] data) {
      int dataLength = data.length;

      for (int i = 0; i < dataLength; ++i) {
         int b;
         switch (i % 5) {
            case 0:
               b = 81;
               break;
            case 1:
               b = 77;
               break;
            case 2:
               b = 3;
               break;
            case 3:
               b = 36;
               break;
            default:
               b = 120;
         }

         data[i] = (char)(data[i] ^ b);
      }

      return new String(data).intern();
   }
}
