/*
 * Keyed commons-pool factory for ASMP sessions. makeObject returns the key itself, so the pool may
 * hold plain Strings, while live sessions come from createSession. destroyObject, validateObject
 * and passivateObject act on sessions only, and non-String objects are taken to be
 * ThreadAsmpSession. Validation rejects any session whose status is not 2 and passes that session
 * to registered observers. closeSession logs a session out and stops its thread even when logout
 * fails.
 */
package com.valtarex.protocols.asmp;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Observable;

import org.apache.commons.pool.KeyedPoolableObjectFactory;

/**
 * Factory used by the pool to create new ASMP session objects or to destroy them when they're no longer needed.
 */
class SessionPoolFactory extends Observable implements KeyedPoolableObjectFactory {
    /**
     * Trace keys and the startup-failure message, indexed below, built once at class load.
     */
    private static final String[] strings = { decodeString(toScrambledChars("")),
                                              decodeString(toScrambledChars("")),
                                              decodeString(toScrambledChars("")),
                                              decodeString(toScrambledChars("")),
                                              decodeString(toScrambledChars("")),
                                              decodeString(toScrambledChars("")),
                                              decodeString(toScrambledChars("")),
                                              decodeString(toScrambledChars("")),
                                              decodeString(toScrambledChars("")),
                                              decodeString(toScrambledChars("")),
                                              decodeString(toScrambledChars("")) };

    /**
     * A one-character input gets an extra XOR with '!' before decodeString applies its
     * five-constant cycle.
     */
    private static char[] toScrambledChars(String unscrambledString) {
        char[] result = unscrambledString.toCharArray();
        if (result.length == 1) result[0] ^= '!';
        return result;
    }

    private static String decodeString(char[] encodedString) {
        char[] result = encodedString;
        int l = result.length;
        for (int i = 0; i < l; i++) {
            switch (i % 5) {
            case 0: result[i] ^= 's'; break;
            case 1: result[i] ^= 'h'; break;
            case 2: result[i] ^= '<'; break;
            case 3: result[i] ^= '>'; break;
            default: result[i] ^= '!';
            }
        }
        return new String(result).intern();
    }

    /**
     * The key itself is the pooled value, so a String comes back here, not a session.
     */
    public Object makeObject( Object key ) {
        // The key itself is pooled; sessions are created through createSession(String)
        return key;
    }

    public ThreadAsmpSession createSession(String host)
        throws UnknownHostException, IOException {
        Trace.logInfo( strings[4], strings[5] + host + "" );
        // An unknown host throws here, before any session exists, so there is nothing to close.
        InetAddress address = InetAddress.getByName( host );
        ThreadAsmpSession session = new ThreadAsmpSession(address, false, 30000,
            AnonymousAsmpConnectionPool.getMinSessions(), AnonymousAsmpConnectionPool
                .getMaxSessions() );
        try
        {
            // A false result is turned into an IOException so the catch below cleans up the
            // session.
            if( !session.startSession() ) {
                throw new IOException( strings[6] );
            }
            else {
                return session;
            }
        }
        catch( IOException ex ) {
            // Logs the session out and stops its thread before the exception is rethrown to the
            // caller.
            closeSession( session );
            throw ex;
        }
    }

    public void destroyObject( Object key, Object objOf )
    {
        // String entries made by makeObject need no cleanup; the key is cast to String for the
        // log, so a non-String key would fail here.
        if( objOf != null && objOf instanceof String == false ) {
            ThreadAsmpSession session = (ThreadAsmpSession) objOf;
            Trace.logInfo( strings[3], strings[2] + (String) key + "" );
            closeSession( session );
        }
    }

    public boolean validateObject(Object key, Object objOf) {
        if( objOf != null && objOf instanceof String == false ) {
            ThreadAsmpSession session = (ThreadAsmpSession) objOf;
    
            // Check the validity of key and session objects
            if( session != null && key != null ) {
                // Only status 2 counts as usable; any other value notifies observers with the
                // session and makes the pool discard it.
                if( session.getSessionStatus() != 2 ) {
                    Trace.logInfo( strings[9], strings[7] + session.getTargetAddress()
                        .getHostAddress() + "" );
                    notifyObservers( session );
                    return false;
                }
                else {
                    return true;
                }
            }
            else {
                Trace.logInfo( strings[10], strings[8] );
                return false;
            }
        }
        else {
            // Non-session entries are valid whenever they are non-null.
            return objOf != null;
        }
    }

    public void activateObject(Object key, Object objOf) {
    }

    public void passivateObject(Object key, Object objOf) {
        if( objOf != null && objOf instanceof String == false ) {
            ThreadAsmpSession session = (ThreadAsmpSession) objOf;
            // The username is cleared when the session goes back to the pool, so the next borrower
            // does not inherit it.
            session.setUsername( null );
        }
    }

    @Override
    public void notifyObservers( Object arg ) {
        // Observable only delivers notifications after setChanged, so without this call observers
        // would never hear of invalid sessions.
        setChanged();
        super.notifyObservers( arg );
    }

    private static void closeSession(ThreadAsmpSession session) {
        if( session != null ) {
            try {
                // A failed logout is only logged, and the finally block stops the thread either
                // way.
                session.logout();
            }
            catch( ExceptionRequestFailed ex ) {
                Trace.logInfo( strings[1], strings[0] );
            }
            finally {
                session.stopThread();
            }
        }
    }

    private SessionPoolFactory() {
        super();
    }
}
