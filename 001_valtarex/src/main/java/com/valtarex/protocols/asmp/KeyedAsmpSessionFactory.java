/*
 * Pools ASMP sessions keyed by an AsmpKey, using the Apache Commons Pool factory callbacks.
 * makeObject hands back the key itself, so each lifecycle callback first skips null or AsmpKey
 * objects and treats anything else as a ThreadAsmpSession. createSession resolves the key's
 * address, builds either a certificate-based or a password-based session, starts it, logs in when
 * no certificates are used, and records the session-to-key pair in AsmpConnectionPool's shared
 * map. destroyObject and validateObject read and update that map and the busy-session map under
 * the same lock. Observers are notified with a session whose connection is found to be lost.
 */
package com.valtarex.protocols.asmp;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Observable;

import org.apache.commons.pool.KeyedPoolableObjectFactory;

class KeyedAsmpSessionFactory extends Observable implements KeyedPoolableObjectFactory {

    private KeyedAsmpSessionFactory()
    {
    }

    /**
     * The pooled object is the key itself, not a session; real sessions come from createSession,
     * which is why the other callbacks test for AsmpKey.
     */
    public Object makeObject(Object obj)
    {
        return obj;
    }

    /**
     * Создание сессии ASMP
     * 
     * @return созданная сессия ASMP.
     */
    public ThreadAsmpSession createSession(AsmpKey key)
                        throws UnknownHostException, IOException
    {
        ThreadAsmpSession session = null;
        // Zero means a successful login, as the check after login shows.
        int loginError = 0;
        if (key == null) {
            throw new IOException(stringTable[8]);
        }

        Trace.logInfo(stringTable[1], stringTable[6] + key.getAddress() + "");
        // An UnknownHostException from address resolution propagates before any session exists, so
        // there is nothing to close.
        InetAddress target = InetAddress.getByName(key.getAddress());

        // The certificate branch gives the session the key's private key, client certificate and
        // trusted certificate; the password branch passes no credentials here and logs in after
        // start.
        if (key.isCertificateBased()) {
            session = new ThreadAsmpSession(
                                            target,
                                            true,
                                            true,
                                            5000,
                                            5000,
                                            30000,
                                            key.getPrivateKey(),
                                            key.getClientCertificate(),
                                            key.getTrustedCertificate(),
                                            AsmpConnectionPool.getGlobalCountersDelay(),
                                            AsmpConnectionPool.getGlobalCountersFilter(),
                                            false);
        }
        else {
            session = new ThreadAsmpSession(
                                            target,
                                            true,
                                            30000,
                                            AsmpConnectionPool.getGlobalCountersDelay(),
                                            AsmpConnectionPool.getGlobalCountersFilter());
        }

        // Any IOException from start or login closes the half-open session before rethrowing, so
        // its thread is stopped.
        try {
            if (!session.startSession()) {
                throw new IOException(stringTable[4]);
            }
            // если аутентификация проводится по сертификатам, логиниться не нужно
            if (!key.isCertificateBased()) {
                try {
                    loginError = session.login(key.getUsername(), key.getPassword());
                }
                catch (ExceptionRequestFailed e) {
                    Trace.logInfo(stringTable[1], stringTable[7]);
                    throw new IOException(stringTable[0]);
                }

                Trace.logInfo(stringTable[1], stringTable[5] + loginError);
                // A non-zero login code fails creation, and the code is appended to the message.
                if (loginError != 0) {
                    throw new IOException(stringTable[2] + loginError + "");
                }
            }
        }
        catch (IOException e) {
            closeSession(session);
            throw e;
        }

        Trace.logInfo(stringTable[1], stringTable[3]);

        // The session-key map object itself is the lock, the same monitor that destroyObject and
        // validateObject take, so registration, removal and busy checks do not interleave.
        synchronized (AsmpConnectionPool.getSessionKeys()) {
            AsmpConnectionPool.getSessionKeys().put(session, key);
        }

        return session;
    }

    public void destroyObject(Object key, Object obj)
    {
        // Null entries and key entries made by makeObject have no connection to tear down.
        if (obj == null || obj instanceof AsmpKey) return;
        
        ThreadAsmpSession session = (ThreadAsmpSession)obj;
        AsmpKey ak = (AsmpKey)key;
    
        Trace.logInfo(stringTable[1], stringTable[9] + ak.getAddress() + "");

        // Both the key mapping and any busy marker are dropped together under the shared lock.
        synchronized (AsmpConnectionPool.getSessionKeys()) {
            AsmpConnectionPool.getSessionKeys().remove(session);
            AsmpConnectionPool.getBusySessions().remove(session);
        }

        // Closing happens after the lock is released, so the logout request does not hold the map
        // lock.
        closeSession(session);
    }

    public void activateObject(Object key, Object obj)
    {
        // ничего не делаем
    }

    public boolean validateObject(Object key, Object obj)
    {
        // A key entry counts as valid; a null entry is invalid.
        if (obj == null || obj instanceof AsmpKey) return obj != null;

        
        ThreadAsmpSession session = (ThreadAsmpSession)obj;
        // Проверяем, существует ли сессия
        if (session == null || key == null) {
            Trace.logInfo(stringTable[1], stringTable[11]);
            
            return false;
        }
        
        // В том числе и проверяем, что связь со стороной ASMP не оборвалась
        if (session.getSessionStatus() != 2) {
            Trace.logInfo(stringTable[1], stringTable[10] + session.getTargetAddress().getHostAddress() + "");
            notifyObservers(session);
            return false;
        }
        
        // проверяем, не берет ли сессию кто-то еще
        synchronized (AsmpConnectionPool.getSessionKeys()) {
            // A session present in the busy map is held by another caller and is reported invalid.
            if (AsmpConnectionPool.getBusySessions().get(session) != null) {
                Trace.logInfo(stringTable[1], stringTable[12] + session.getTargetAddress().getHostAddress() + "");
                return false;
            }
        }
        return true;
    }

    public void passivateObject(Object key, Object obj)
    {
        if (obj == null || obj instanceof AsmpKey) return;
        
        ThreadAsmpSession session = (ThreadAsmpSession)obj;

        // The username is cleared on return to the pool so the next borrower does not see the
        // previous one.
        session.setUsername(null);
    }

    // помечает объект изменённым перед оповещением наблюдателей
    @Override
    public void notifyObservers(Object arg)
    {
        // Observable.notifyObservers does nothing unless the changed flag is set, so it is set
        // first.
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
            Trace.logInfo(stringTable[1], stringTable[13]);
        }
        finally {
            // stopThread runs in finally, so the session thread stops even when logout fails.
            session.stopThread();
        }
    }

    /**
     * Log messages looked up by index; index 1 is the first Trace argument in every call. All
     * entries are built once at class initialisation.
     */
    private static final String[] stringTable = new String[] {
            decodeString(encodeString("")),
            decodeString(encodeString("")),
            decodeString(encodeString("")),
            decodeString(encodeString("")),
            decodeString(encodeString("")),
            decodeString(encodeString("")),
            decodeString(encodeString("")),
            decodeString(encodeString("")),
            decodeString(encodeString("")),
            decodeString(encodeString("")),
            decodeString(encodeString("")),
            decodeString(encodeString("")),
            decodeString(encodeString("")),
            decodeString(encodeString("")),
    };

    /**
     * Arrays of two or more chars come back unchanged.
     */
    static private char[] encodeString(String s)
    {
    	char[] chars = s.toCharArray();
    	if (chars.length < 2) {
    		chars[0] ^= 0x53;
    	}
        return chars;
    }

    static private String decodeString(char[] chars)
    {
    	// Each char is XORed in place with one of five constants picked by its index mod 5, so
    	// index 7 uses the case-2 constant; the result is interned.
    	for (int i = 0, n = chars.length; i < n; i++)
    		switch (i % 5) {
    			case 0:
    				chars[i] = (char) (chars[i] ^ 'J');
    			break;
    			case 1:
    				chars[i] = (char) (chars[i] ^ '8');
    			break;
    			case 2:
    				chars[i] = (char) (chars[i] ^ '%');
    			break;
    			case 3:
    				chars[i] = (char) (chars[i] ^ '.');
    			break;
    			case 4:
    				chars[i] = (char) (chars[i] ^ 'S');
    			break;
    		}
    	return (new String(chars)).intern();
    }
    
}
