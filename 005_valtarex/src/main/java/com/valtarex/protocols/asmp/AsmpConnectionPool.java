/*
 * Keeps one process-wide keyed pool of ASMP sessions whose objects come from an
 * AsmpKeySessionFactory. Its limits and retry settings are read from system properties in a static
 * block, and the constructor logs the chosen limits through Trace. borrowObject turns the AsmpKey
 * the pool yields into a live session through the same factory. Two shared static maps tie
 * sessions to keys: keysBySession maps each ThreadAsmpSession to its AsmpKey, and clearByAddress
 * copies the pairs whose key has a given address into sessionsToClear. Other package code reaches
 * both maps through the getters.
 */
package com.valtarex.protocols.asmp;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.Observer;
import java.util.Set;

import org.apache.commons.pool.impl.GenericKeyedObjectPool;

//=================================================================================================

public class AsmpConnectionPool extends GenericKeyedObjectPool
{
    private final static int maxActive;
    private final static int maxIdle;
    private final static int maxTotal;
    private final static long maxWait;
    private final static long timeBetweenEvictionRunsMillis;
    private final static long minEvictableIdleTimeMillis;
    private final static int retryCount;
    private final static int retryDelay;
    private static AsmpKeySessionFactory factory = null;
    private static HashMap keysBySession = new HashMap();
    private static HashMap sessionsToClear = new HashMap();
    private static AsmpConnectionPool instance = null;
    /**
     * Holds the tags and message prefixes for the constructor's Trace calls; this initializer
     * precedes the static block, so the array exists before the instance is created.
     */
    private static final String[] decodedStrings =
    {
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
    };

    /**
     * The fields are assigned here rather than at their declarations, and instance is created last
     * so the constructor sees every parsed value. A value that fails to parse throws
     * NumberFormatException, and class initialization fails.
     */
    static
    {
        maxActive = Integer.parseInt(System.getProperty(xorDecode(xorChars("")), Integer.toString(4)));
        maxIdle = Integer.parseInt(System.getProperty(xorDecode(xorChars("")), Integer.toString(1)));
        // The default of 50 caps sessions across all keys, while maxActive (default 4) caps each
        // key.
        maxTotal = Integer.parseInt(System.getProperty(xorDecode(xorChars("")), Integer.toString(50)));
        maxWait = Long.parseLong(System.getProperty(xorDecode(xorChars("")), Long.toString(5000)));
        timeBetweenEvictionRunsMillis = Long.parseLong(System.getProperty(xorDecode(xorChars("")), Long.toString(5000)));
        minEvictableIdleTimeMillis = Long.parseLong(System.getProperty(xorDecode(xorChars("")), Long.toString(60000)));
        retryCount = Integer.parseInt(System.getProperty(xorDecode(xorChars("")), Integer.toString(0)));
        retryDelay = Integer.parseInt(System.getProperty(xorDecode(xorChars("")), Integer.toString(500)));
        instance = new AsmpConnectionPool();
    }

    //=============================================================================================
    
    private AsmpConnectionPool()
    {
        // Stored statically so that borrowObject and the observer methods reach the same factory
        // the pool itself uses.
        factory = new AsmpKeySessionFactory(null);
        setFactory(factory);
        setMaxActive(maxActive);
        setMaxIdle(maxIdle);
        setMaxTotal(maxTotal);
        setMaxWait(maxWait);
        // The logged pairs index decodedStrings out of order, for example 11 and 2 for maxActive;
        // every index must stay within the twelve entries.
        Trace.logInfo(decodedStrings[11], decodedStrings[2] + maxActive);
        Trace.logInfo(decodedStrings[0], decodedStrings[8] + maxIdle);
        Trace.logInfo(decodedStrings[9], decodedStrings[3] + maxTotal);
        Trace.logInfo(decodedStrings[4], decodedStrings[7] + maxWait);
        Trace.logInfo(decodedStrings[10], decodedStrings[1] + timeBetweenEvictionRunsMillis);
        Trace.logInfo(decodedStrings[6], decodedStrings[5] + minEvictableIdleTimeMillis);
        setTestOnBorrow(true);
        setTestOnReturn(true);
        setTestWhileIdle(true);
        setTimeBetweenEvictionRunsMillis(timeBetweenEvictionRunsMillis);
        setMinEvictableIdleTimeMillis(minEvictableIdleTimeMillis);
        setWhenExhaustedAction(WHEN_EXHAUSTED_BLOCK);
    }

    //=============================================================================================
    
    public static AsmpConnectionPool getInstance()
    {
        return instance;
    }

    //=============================================================================================
    
    @Override
    public Object borrowObject(Object key) throws UnknownHostException, IOException, Exception
    {
        Object sessionObject = super.borrowObject(key);
        // The factory hands out an AsmpKey; the real session is created on borrow.
        if (sessionObject instanceof AsmpKey)
            try
            {
                sessionObject = factory.createSession((AsmpKey) sessionObject);
            }
            catch (UnknownHostException e)
            {
                // Returns null under the borrowed key before rethrowing, so the failed borrow is
                // matched by a return.
                returnObject(key, null);
                throw e;
            }
            catch (IOException e)
            {
                returnObject(key, null);
                throw e;
            }
            catch (RuntimeException e)
            {
                returnObject(key, null);
                throw e;
            }
            catch (Error e)
            {
                returnObject(key, null);
                throw e;
            }
        return sessionObject;
    }

    //=============================================================================================
    
    public static void addObserver(Observer observer)
    {
        factory.addObserver(observer);
    }

    //=============================================================================================
    
    public static void deleteObserver(Observer observer)
    {
        factory.deleteObserver(observer);
    }

    //=============================================================================================
    
    public static void clearByAddress(String address)
    {
        // The flag is read once, before locking. When it is true, the loop stops after the first
        // entry, whether or not that entry matched.
        boolean breakFlag = ThreadAsmpSession.breakLoops;
        // Iteration holds the monitor of keysBySession, and sessionsToClear is written under that
        // same lock, not its own.
        synchronized (keysBySession)
        {
            for (Map.Entry e : (Set<Map.Entry>) keysBySession.entrySet())
            {
                ThreadAsmpSession session = (ThreadAsmpSession) e.getKey();
                AsmpKey key = (AsmpKey) e.getValue();
                try
                {
                    // A match only records the session for clearing and leaves it in
                    // keysBySession; calling again for the same address puts the same pairs again.
                    if (key.getAddress().equals(address))
                        sessionsToClear.put(session, key);
                }
                catch (RuntimeException ex)
                {
                    throw ex;
                }
                if (breakFlag)
                    break;
            }
        }
    }

    //=============================================================================================
    
    static int getRetryCount()
    {
        return retryCount;
    }

    //=============================================================================================
    
    static int getRetryDelay()
    {
        return retryDelay;
    }

    //=============================================================================================
    
    static HashMap getKeysBySession()
    {
        // Returns the live shared map rather than a copy, so changes made by callers are what
        // clearByAddress iterates.
        return keysBySession;
    }

    //=============================================================================================
    
    static HashMap getSessionsToClear()
    {
        return sessionsToClear;
    }

    // Decoding helpers for the XOR-masked string constants.
    private static char[] xorChars(String s)
    {
        char[] chars = s.toCharArray();
        // A one-char input gets 0x71 here, the same value as the default key below, and then the
        // index-0 key 5 in xorDecode.
        if (chars.length < 2)
            chars[0] ^= 0x71;
        return chars;
    }

    private static String xorDecode(char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            // The key is chosen by position modulo 5: index 6 gives 6 % 5 = 1 and key 45.
            switch (i % 5)
            {
                case 0:
                    key = 5;
                    break;
                case 1:
                    key = 45;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 113;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
