/*
 * Pools ASMP sessions keyed by a plain address String, with the same Commons Pool callback pattern
 * as the keyed factory. makeObject returns the address unchanged, so each lifecycle callback
 * ignores null or String objects and handles only sessions. createSession resolves the address and
 * starts a session without login, passing AnonymousAsmpConnectionPool's minimum and maximum
 * session counts to the session. Sessions are not entered in any shared map, so validation checks
 * only the key and connection status, and observers hear of sessions whose connection is lost.
 */
package com.valtarex.protocols.asmp;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Observable;

import org.apache.commons.pool.KeyedPoolableObjectFactory;

class PlainAsmpSessionFactory extends Observable implements KeyedPoolableObjectFactory {

    private PlainAsmpSessionFactory()
    {
    }

    /**
     * Returns the address itself; sessions come from createSession.
     */
    public Object makeObject(Object obj)
    {
        return obj;
    }

    /**
     * Создание сессии ASMP
     */
    public ThreadAsmpSession createSession(String address)
                        throws UnknownHostException, IOException
    {
        ThreadAsmpSession session = null;
        
        Trace.logInfo(stringTable[1], stringTable[3] + address + "");
        // A resolution failure throws before a session exists, so nothing needs closing.
        InetAddress target = InetAddress.getByName(address);
        session = new ThreadAsmpSession(
                                        target,
                                        false,
                                        30000,
                                        AnonymousAsmpConnectionPool.getMinSessions(),
                                        AnonymousAsmpConnectionPool.getMaxSessions());

        // A failed start closes the session, stopping its thread, before the IOException is
        // rethrown.
        try {
            if (!session.startSession()) {
                throw new IOException(stringTable[4]);
            }
        }
        catch (IOException e) {
            closeSession(session);
            throw e;
        }

        return session;
    }

    public void destroyObject(Object key, Object obj)
    {
        // Address entries and nulls have nothing to close.
        if (obj == null || obj instanceof String) return;
        
        ThreadAsmpSession session = (ThreadAsmpSession)obj;

        Trace.logInfo(stringTable[1], stringTable[6] + (String)key + "");

        closeSession(session);
    }

    public void activateObject(Object key, Object obj)
    {
        // ничего не делаем
    }

    public boolean validateObject(Object key, Object obj)
    {
        // An address entry counts as valid; a null entry is invalid.
        if (obj == null || obj instanceof String) return obj != null;
        
        ThreadAsmpSession session = (ThreadAsmpSession)obj;
        // Проверяем, существует ли сессия
        if (session == null || key == null) {
            Trace.logInfo(stringTable[1], stringTable[2]);
            
            return false;
        }
        
        // В том числе и проверяем, что связь со стороной ASMP не оборвалась
        if (session.getSessionStatus() != 2) {
            Trace.logInfo(stringTable[1], stringTable[0] + session.getTargetAddress().getHostAddress() + "");
            notifyObservers(session);
            return false;
        }
        
        return true;
    }

    public void passivateObject(Object key, Object obj)
    {
        if (obj == null || obj instanceof String) return;
        
        ThreadAsmpSession session = (ThreadAsmpSession)obj;

        // Clears the username when the session goes back to the pool.
        session.setUsername(null);
    }

    // помечает объект изменённым перед оповещением наблюдателей
    @Override
    public void notifyObservers(Object arg)
    {
        // The changed flag must be set or Observable skips notification.
        setChanged();
        super.notifyObservers(arg);
    }

    /*
     * Закрывает сессию ASMP.
     */
    private static void closeSession(ThreadAsmpSession session)
    {
        // защита от NullPointerException
        if (session == null) return;

        try {
            session.logout();
        }
        catch (ExceptionRequestFailed e) {
            Trace.logInfo(stringTable[1], stringTable[5]);
        }
        finally {
            // The thread is stopped even if logout throws.
            session.stopThread();
        }
    }

    private static final String[] stringTable = new String[] {
            decodeString(encodeString("")),
            decodeString(encodeString("")),
            decodeString(encodeString("")),
            decodeString(encodeString("")),
            decodeString(encodeString("")),
            decodeString(encodeString("")),
            decodeString(encodeString("")),
    };

    static private char[] encodeString(String s)
    {
    	char[] chars = s.toCharArray();
    	// Arrays of any length other than one come back unchanged.
    	if (chars.length == 1) {
    		chars[0] ^= 0x5c;
    	}
        return chars;
    }

    static private String decodeString(char[] chars)
    {
    	// XORs each char in place with one of five constants chosen by index mod 5, then interns
    	// the result.
    	for (int i = 0, n = chars.length; i < n; i++)
    		switch (i % 5) {
    			case 0:
    				chars[i] = (char) (chars[i] ^ 's');
    			break;
    			case 1:
    				chars[i] = (char) (chars[i] ^ '{');
    			break;
    			case 2:
    				chars[i] = (char) (chars[i] ^ '\027');
    			break;
    			case 3:
    				chars[i] = (char) (chars[i] ^ 'e');
    			break;
    			case 4:
    				chars[i] = (char) (chars[i] ^ '\\');
    			break;
    		}
    	return (new String(chars)).intern();
    }
    
}
