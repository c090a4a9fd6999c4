package com.valtarex.protocols.adsap2;

import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observer;

import org.apache.commons.pool.impl.GenericKeyedObjectPool;

/**
 * Connection pool for ADSAP2 client sessions, keyed by {@link Adsap2Key}.
 * The pool parameters are read from system properties with built-in defaults.
 * <p>
 * Observers can be registered with the session factory of the pool through
 * {@link #addObserver(Observer)} and removed through {@link #deleteObserver(Observer)}.
 * @see GenericKeyedObjectPool
 */
public class Adsap2ConnectionPool extends GenericKeyedObjectPool
{
    //Pool settings

    private static final int maxActive = Integer
            .parseInt(System
                    .getProperty(
                            decodeXorString(toXorChars("")), Integer.toString(4)));

    private static final int maxIdle = Integer
            .parseInt(System
                    .getProperty(
                            decodeXorString(toXorChars("")), Integer.toString(1)));

    private static final int maxTotal = Integer
            .parseInt(System
                    .getProperty(
                            decodeXorString(toXorChars("")), Integer.toString(-1)));

    private static final long maxWaitMillis = Long
            .parseLong(System
                    .getProperty(
                            decodeXorString(toXorChars("")), Long.toString(100L)));

    private static final long evictionIntervalMillis = Long
            .parseLong(System
                    .getProperty(
                            decodeXorString(toXorChars("")), Long.toString(10000L)));

    private static final long minEvictableIdleMillis = Long
            .parseLong(System
                    .getProperty(
                            decodeXorString(toXorChars("")), Long.toString(600000L)));

    private static final int minIdle = Integer
            .parseInt(System
                    .getProperty(
                            decodeXorString(toXorChars("")), Integer.toString(0)));

    private static final int retryDelayMillis = Integer
            .parseInt(System
                    .getProperty(
                            decodeXorString(toXorChars("")), Integer.toString(500)));

    private static ClientSessionFactory factory = null;
    private static HashMap activeClients = new HashMap();
    private static HashMap clientsToClose = new HashMap();

    private static Adsap2ConnectionPool instance = new Adsap2ConnectionPool();

    private Adsap2ConnectionPool()
    {
        super();
        factory = new ClientSessionFactory();
        setFactory(factory);
        setMaxActive(maxActive);
        setMaxIdle(maxIdle);
        setMaxTotal(maxTotal);
        setMaxWait(maxWaitMillis);
        setTestOnBorrow(true);
        setTestOnReturn(true);
        setTestWhileIdle(true);
        setTimeBetweenEvictionRunsMillis(evictionIntervalMillis);
        setMinEvictableIdleTimeMillis(minEvictableIdleMillis);
        setWhenExhaustedAction(WHEN_EXHAUSTED_BLOCK);
    }

    /**
     * Retrieves the active Adsap2ConnectionPool singleton
     * @return an instance of the current pool
     */
    public static Adsap2ConnectionPool getInstance()
    {
        return instance;
    }

    /**
     * Borrows a client session from the pool for the given {@link Adsap2Key}.
     * If the pool hands out the key itself, a new session is created from it;
     * when that fails, the slot is returned to the pool and the error is rethrown.
     */
    public Object borrowObject(Object key)
            throws ExceptionRequestFailed, UnknownHostException, IOException,
            Exception
    {
        Object object = super.borrowObject(key);
        if (object instanceof Adsap2Key)
        {
            try
            {
                object = factory.createSession((Adsap2Key) object);
            }
            catch (Exception e)
            {
                returnObject(key, null);
                throw e;
            }
            catch (Error e)
            {
                returnObject(key, null);
                throw e;
            }
        }
        return object;
    }

    /**
     * Adds an observer to the list of observers watching the pool for new
     * sessions.
     */
    public static void addObserver(Observer observer)
    {
        factory.addObserver(observer);
    }

    /**
     * Deletes an observer to the list of observers watching the pool for new
     * sessions.
     */
    public static void deleteObserver(Observer observer)
    {
        factory.deleteObserver(observer);
    }

    /**
     * Marks the client sessions connected to the address specified in
     * the argument for closing.
     */
    public static void clearByAddress(String address)
    {
        boolean SpinOddClass = Adsap2Message.breakAfterFirst;
        //Collect the active clients matching the address
        synchronized (activeClients)
        {
            Adsap2Client clientKey;
            Adsap2Key adsapKey;
            Iterator objects = activeClients.entrySet().iterator();
            Map.Entry keyValuePair;
            while (objects.hasNext())
            {
                keyValuePair = (Map.Entry) objects.next();
                clientKey = (Adsap2Client) keyValuePair.getKey();
                adsapKey = (Adsap2Key) keyValuePair.getValue();
                if (adsapKey.getAddress().equals(address))
                {
                    clientsToClose.put(clientKey, adsapKey);
                }
                if (SpinOddClass)
                    break;
            }
        }
    }

    static HashMap getActiveClients()
    {
        return activeClients;
    }

    static HashMap getClientsToClose()
    {
        return clientsToClose;
    }
    
    /**XOR the chars with salt to prevent discovery in clear text*/
    private static char[] toXorChars(String str)
    {
        char xorchar[] = str.toCharArray();
        if (xorchar.length == 1)
            xorchar[0] ^= 98;
        return xorchar;
    }

    /**XOR the chars with salt to prevent discovery in clear text*/
    private static String decodeXorString(char[] xorchar)
    {
        int i = 0;
        char[] ret = xorchar;
        for (int max = xorchar.length; i < max; i++)
            ret[i] ^= ("\to\u0010Ib" //$NON-NLS-1$
                    .charAt(i % "\to\u0010Ib".length())); //$NON-NLS-1$
        return new String(ret).intern();
    }
}
