package com.valtarex.protocols.asmp;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Observable;

import org.apache.commons.pool.KeyedPoolableObjectFactory;

class AsmpSessionFactory2 extends Observable implements KeyedPoolableObjectFactory
{
    private static String[] strings = { charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")) };

    private AsmpSessionFactory2()
    {}

    AsmpSessionFactory2(PoolAccessHelper helper)
    {
        this();
    }

    /**
     * The pooled object is the key itself; actual sessions are created by
     * createSession().
     */
    public Object makeObject(final Object key)
    {
        return key;
    }

    /**
     * Opens a new session to the key's address and, unless the key is
     * certificate based, logs in with the key's user name and password.
     * 
     * @return ThreadAsmpSession
     * @throws UnknownHostException
     * @throws IOException
     */
    public ThreadAsmpSession createSession(final AsmpKey p_key) throws UnknownHostException, IOException
    {
        ThreadAsmpSession sessionObj = null;
        if (p_key == null)
        {
            throw new IOException(strings[7]);
        }
        int state = 0;
        Trace.logInfo(strings[1], new StringBuffer().append(strings[11]).append(p_key.getAddress()).append("").toString());
        InetAddress inetAddress = InetAddress.getByName(p_key.getAddress());
        if (p_key.isCertificateBased())
        {
            sessionObj = new com.valtarex.protocols.asmp.ThreadAsmpSession(inetAddress, true, true, 5000, 5000, 30000, p_key.getPrivateKey(), p_key.getClientCertificate(), p_key.getTrustedCertificate(), AsmpConnectionPool.getInitialSize(), AsmpConnectionPool.getCleanupDelay(), false);
        }
        else
        {
            sessionObj = new com.valtarex.protocols.asmp.ThreadAsmpSession(inetAddress, true, 30000, AsmpConnectionPool.getInitialSize(), AsmpConnectionPool.getCleanupDelay());
        }
        try
        {
            if (!sessionObj.startSession())
            {
                throw new IOException(strings[13]);
            }
            if (!p_key.isCertificateBased())
            {
                try
                {
                    state = sessionObj.login(p_key.getUsername(), p_key.getPassword());
                }
                catch (ExceptionRequestFailed ex)
                {
                    Trace.logInfo(strings[1], strings[12]);
                    throw new IOException(strings[10]);
                }
                Trace.logInfo(strings[1], new StringBuffer().append(strings[9]).append(state).toString());
                if (state != 0)
                {
                    throw new IOException(new StringBuffer().append(strings[6]).append(state).append("").toString());
                }
            }
        }
        catch (IOException ex)
        {
            closeSession(sessionObj);
            throw ex;
        }
        Trace.logInfo(strings[1], strings[8]);
        // track active sessions
        synchronized (AsmpConnectionPool.getActiveSessions())
        {
            AsmpConnectionPool.getActiveSessions().put(sessionObj, p_key);
        }
        return sessionObj;
    }

    /**
     * Removes a session from the pool's bookkeeping and closes it.
     */
    public void destroyObject(final Object key, final Object obj)
    {
        if (obj == null || obj instanceof AsmpKey)
        {
            return;
        }
        ThreadAsmpSession sessionObj = (ThreadAsmpSession) obj;
        AsmpKey p_key = (AsmpKey) key;
        Trace.logInfo(strings[1], new StringBuffer().append(strings[0]).append(p_key.getAddress()).append("").toString());
        synchronized (AsmpConnectionPool.getActiveSessions())
        {
            AsmpConnectionPool.getActiveSessions().remove(sessionObj);
            AsmpConnectionPool.getSessionsToClose().remove(sessionObj);
        }
        closeSession(sessionObj);
    }

    /**
     * Tells the pool whether the given object is still usable: a session is
     * valid while it is connected and not marked for closing.
     */
    public boolean validateObject(final Object key, final Object obj)
    {
        if (obj == null || obj instanceof AsmpKey)
        {
            return obj != null;
        }
        ThreadAsmpSession sessionObj = (ThreadAsmpSession) obj;
        if (sessionObj == null || key == null)
        {
            Trace.logInfo(strings[1], strings[5]);
            return false;
        }
        if (sessionObj.getSessionStatus() != 2)
        {
            // the session is no longer connected
            Trace.logInfo(strings[1], new StringBuffer().append(strings[4]).append(sessionObj.getTargetAddress().getHostAddress()).append("").toString());
            // let observers react to the lost session
            notifyObservers(sessionObj);
            return false;
        }
        else
        {
            synchronized (AsmpConnectionPool.getActiveSessions())
            {
                // an invalid session may not disconnect but it's marked for
                // closing
                if (AsmpConnectionPool.getSessionsToClose().get(sessionObj) != null)
                {
                    Trace.logInfo(strings[1], new StringBuffer().append(strings[3]).append(sessionObj.getTargetAddress().getHostAddress()).append("").toString());
                    return false;
                }
            }
        }
        // session is connected and not marked for closing
        return true;
    }

    /**
     * Nothing to do on activation.
     */
    public void activateObject(final Object key, final Object obj)
    {
    }

    /**
     * Called when a client returns an object to the pool; resets the
     * session's username.
     */
    public void passivateObject(final Object key, final Object obj)
    {
        if (obj == null || obj instanceof AsmpKey)
        {
            return;
        }
        // just reset the session's username field to null when it's
        // 'returned' to the pool
        ThreadAsmpSession sessionObj = (ThreadAsmpSession) obj;
        sessionObj.setUsername(null);
    }

    /**
     * Simple method to notify observers
     */
    public void notifyObservers(final Object obj)
    {
        setChanged();
        super.notifyObservers(obj);
    }

    /**
     * General cleanup for closing a thread safely.
     * 
     * @param sessionObj
     */
    private static void closeSession(final ThreadAsmpSession sessionObj)
    {
        if (sessionObj != null)
        {
            try
            {
                sessionObj.logout();
            }
            catch (ExceptionRequestFailed ex)
            {
                Trace.logInfo(strings[1], strings[2]);
            }
            finally
            {
                sessionObj.stopThread();
            }
        }
    }

    private static char[] stringToChars(final String value)
    {
        final char[] chars = value.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 10;
        }
        return chars;
    }

    private static String charsToString(final char[] chars)
    {
        int i = 0;
        for (final int n = chars.length; i < n; i++)
        {
            chars[i] ^= (i % 5 == 0) ? 24 : ((i % 5 == 1) ? 40 : ((i % 5 == 2) ? 112 : ((i % 5 == 3) ? 69 : 10)));
        }
        return new String(chars).intern();
    }
}
