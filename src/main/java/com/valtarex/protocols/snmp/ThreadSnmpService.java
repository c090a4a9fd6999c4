/*
 * Holds SNMP request state for the whole process in static fields: one SnmpRequestManager thread,
 * a datagram socket and a timeout read once at class load. startup creates the manager only when
 * none exists, and shutdown clears the field before stopping the old manager; both are
 * synchronized on the class, so they cannot interleave. request hands each SnmpRequest to the
 * current manager. If the service was never started or has been shut down, it marks the request
 * NORESOURCE and returns false.
 */
package com.valtarex.protocols.snmp;

import java.net.SocketException;

public class ThreadSnmpService {

    /**
     * Optional system property value overriding the default of 1000
     * returned by getTimeoutMillis().
     */
    private static final String    timeoutProperty =
        System.getProperty(decodeXor(toXorChars("")));
    /**
     * Without the property the timeout is 1000 ms. A property value that is not a valid long makes
     * Long.parseLong throw during class initialization.
     */
    private static final long      timeoutMillis =
        timeoutProperty != null ?
            Long.parseLong(timeoutProperty) : 1000L;

    public static final int     SNMP_REQUEST_PORT = 161;
    public static final int     SNMP_TRAP_PORT = 162;
    public static final int     MAX_DATAGRAM = 8192;

    private static ThreadSnmpService instance = new ThreadSnmpService();

    private static SnmpRequestManager thread;

    private static java.net.DatagramSocket socket;

    private ThreadSnmpService() {
        super();
    }

    public static ThreadSnmpService getInstance()
    {
        return            instance;       
    }

    public synchronized static void startup() throws SocketException {
        try
        {
            getInstance();
            if( thread == null )
            {
                    getInstance();
                // If this constructor throws SocketException, the exception goes to the caller and
                // thread stays null, so a later startup call can try again.
                thread = new SnmpRequestManager( null );
        }
        }
        catch( SocketException se )
        {
            throw                se;                   
        }
    }

    public synchronized static void shutdown() {
        getInstance();
        if (thread != null) {
            getInstance();
            // The field is cleared before stopping, so request calls made meanwhile see null and
            // fail with NORESOURCE instead of reaching the manager being stopped.
            SnmpRequestManager tmp = thread;
            getInstance();
            thread = null;
            try {
                tmp.stopThreadAndWait( 8000L );
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    public boolean request(SnmpRequest req) {
        getInstance();
        // The field is read once into a local, so the null check and the call use the same manager
        // even if shutdown clears the field in between.
        SnmpRequestManager  thr = thread;
        if (thr == null) {
            req.setErrorStatus(SnmpErrorStatus.NORESOURCE);
            return false;
        } else
            return thr.request(req);
    }

    static java.net.DatagramSocket setSocket(java.net.DatagramSocket newSocket) {
        socket = newSocket;
        return newSocket;
    }

    static java.net.DatagramSocket getSocket() {
        return socket;
    }

    static long getTimeoutMillis() {
        return timeoutMillis;
    }
    private static char[] toXorChars( String str )
    {
      char[] array = str.toCharArray();
      if( array.length == 1 )
    {
      array[0] ^= 0x42;
     }
     return array;
     }
     /**
      * XORs each char with one of five keys picked by its position modulo 5 and interns the
      * result.
      */
     private static String decodeXor( char[] array )
     {
       for( int i = 0, j = array.length; j > i; i++ )
     {
       int cipher = 0;
       switch( i % 5 )
     {
       case 0 :
       {
         cipher = 102;
         break;
     }
         case 1 :
     {
     cipher = 114;
       break;
         }
     case 2 :
       {
           cipher = 7;
     break;
         }
       case 3 :
     {
         cipher = 13;
       break;
         }
     default   :
       {
           cipher = 66;
         break;
         }
       }
         array[i] ^= cipher;
           }
     return        new String(array).intern();
   }       

}
