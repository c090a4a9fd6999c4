/*
 * Runs one shared, eagerly built Commons Pool keyed pool of ASMP sessions, whose limits are read
 * once from system properties and whose objects come from an AsmpSessionFactory2. When the pool
 * hands back an AsmpKey instead of a session, borrowObject builds the session from that key
 * itself. If building fails, it releases the slot before rethrowing. Two static maps, exposed to
 * the package, record active sessions with their keys and the sessions that clearByAddress marks
 * for closing.
 */
package com.valtarex.protocols.asmp;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observer;
import java.util.Set;

import org.apache.commons.pool.impl.GenericKeyedObjectPool;

public class AsmpConnectionPool extends GenericKeyedObjectPool
{
    private static final int maxActive;
    private static final int maxIdle;
    private static final int maxTotal;
    private static final long maxWait;
    private static final long timeBetweenEvictionRunsMillis;
    private static final long minEvictableIdleTimeMillis;
    private static final int initialSize;

    private static final int cleanupDelay;

    /**
     * Each limit falls back to the literal default beside its lookup; a non-numeric property makes
     * parseInt or parseLong throw, so class loading fails with ExceptionInInitializerError.
     */
    static
    {
        // Default max active connections per address.
        maxActive = Integer.parseInt(System.getProperty(unscramble(toScrambledChars("")),
                Integer.toString(4)));
        // Default max number of idle connections per address.
        maxIdle = Integer.parseInt(System.getProperty(unscramble(toScrambledChars("")),
                Integer.toString(1)));
        // Default max total connections.
        maxTotal = Integer.parseInt(System.getProperty(unscramble(toScrambledChars("")),
                Integer.toString(-1)));
        // Default time a thread will wait for a connection if the connection pool is exhausted
        // (max connections have been reached).
        maxWait = Long.parseLong(System.getProperty(unscramble(toScrambledChars("")),
                Long.toString(100)));
        // Time in milliseconds between runs of the pool's idle managing thread.
        timeBetweenEvictionRunsMillis = Long.parseLong(System.getProperty(unscramble(toScrambledChars("")),
                Long.toString(10000)));
        // Idle time in milliseconds before an idle connection can be removed by the idle manager.
        minEvictableIdleTimeMillis = Long.parseLong(System.getProperty(unscramble(toScrambledChars("")),
                Long.toString(10 * 60 * 1000)));
        // Not applied to the pool in this class; it is only handed out through getInitialSize.
        initialSize = Integer.parseInt(System.getProperty(unscramble(toScrambledChars("")),
                Integer.toString(0)));
        // Defaults to 500 and, like initialSize, is only exposed through a getter, here
        // getCleanupDelay.
        cleanupDelay = Integer.parseInt(System.getProperty(unscramble(toScrambledChars("")), Integer.toString(500)));
    }

    /**
     * Must stay above instance, because static initializers run in text order and a null
     * assignment placed after it would wipe out the factory the constructor just stored.
     */
    private static AsmpSessionFactory2 sessionFactory = null;

    /**
     * Maps each ThreadAsmpSession to the AsmpKey it was opened with; clearByAddress locks this map
     * while scanning it.
     */
    private static HashMap activeSessions = new HashMap();
    /**
     * Holds sessions picked by clearByAddress together with their keys; this class only fills it
     * and hands it out.
     */
    private static HashMap sessionsToClose = new HashMap();

    private static AsmpConnectionPool instance = new AsmpConnectionPool();

    private AsmpConnectionPool()
    {
        super();

        sessionFactory = new AsmpSessionFactory2(null);
        setFactory(sessionFactory);

        setMaxActive(maxActive);
        setMaxIdle(maxIdle);
        setMaxTotal(maxTotal);
        setMaxWait(maxWait);
        // Objects are checked through the factory on borrow, on return and during idle eviction
        // runs.
        setTestOnBorrow(true);
        setTestOnReturn(true);
        setTestWhileIdle(true);
        setTimeBetweenEvictionRunsMillis(timeBetweenEvictionRunsMillis);
        setMinEvictableIdleTimeMillis(minEvictableIdleTimeMillis);
        // With blocking, a borrow on an exhausted key waits at most maxWait ms (100 by default)
        // before the pool gives up.
        setWhenExhaustedAction(WHEN_EXHAUSTED_BLOCK);
    }

    public static AsmpConnectionPool getInstance()
    {
        return instance;
    }

    /**
     * The pool may yield either a finished session or an AsmpKey placeholder, and only the
     * placeholder case is turned into a session here.
     */
    public Object borrowObject(Object obj) throws UnknownHostException, IOException, Exception
    {
        Object session = super.borrowObject(obj);
        if (session instanceof AsmpKey)
        {
            try
            {
                session = sessionFactory.createSession((AsmpKey) session);
            }
            catch (UnknownHostException ex)
            {
                // UnknownHostException must be caught before IOException because it is a subclass;
                // every branch returns null under the same key and then rethrows the original
                // failure unchanged.
                returnObject(obj, null);
                throw ex;
            }
            catch (IOException ex)
            {
                returnObject(obj, null);
                throw ex;
            }
            catch (RuntimeException ex)
            {
                returnObject(obj, null);
                throw ex;
            }
            catch (Error err)
            {
                returnObject(obj, null);
                throw err;
            }
        }
        // Objects that are not AsmpKey instances are passed through exactly as the pool returned
        // them.
        return session;
    }

    public static void addObserver(Observer o)
    {
        // sessionFactory is assigned by the constructor during class initialization, so it is set
        // before any static caller gets here.
        sessionFactory.addObserver(o);
    }

    public static void deleteObserver(Observer o)
    {
        sessionFactory.deleteObserver(o);
    }

    /**
     * Only marks sessions, without closing them, and matches on address alone, so keys for the
     * same address with any credentials are all caught; a null address matches nothing.
     */
    public static void clearByAddress(String address)
    {
        int next = ThreadAsmpSession.counter;

        synchronized (activeSessions)
        {
            Set sessions = activeSessions.entrySet();
            Iterator iter = sessions.iterator();
            while (iter.hasNext())
            {
                Map.Entry entry = (Map.Entry) iter.next();
                ThreadAsmpSession session = (ThreadAsmpSession) entry.getKey();
                AsmpKey key = (AsmpKey) entry.getValue();
                if (key.getAddress().equals(address))
                {
                    sessionsToClose.put(session, key);
                }
                if (next != 0)
                    return;
            }
        }
    }

    static int getInitialSize()
    {
        return initialSize;
    }

    static int getCleanupDelay()
    {
        return cleanupDelay;
    }

    /**
     * Returns the live map rather than a copy, so code changing it should hold its lock as
     * clearByAddress does to avoid ConcurrentModificationException.
     */
    static HashMap getActiveSessions()
    {
        return activeSessions;
    }

    static HashMap getSessionsToClose()
    {
        return sessionsToClose;
    }

    private static char[] toScrambledChars(String s)
    {
        // Only a one-character input is altered; inputs of any other length pass through
        // unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] = (char) (chars[0] ^ 0x0031);
        }
        return chars;
    }

    private static String unscramble(char[] chars)
    {
        // Rewrites the given array in place before interning the result, so callers must not reuse
        // the array.
        for (int i = 0, max = chars.length; i < max; i++)
        {
            switch (i % 5)
            {
                case 0:
                    chars[i] ^= 0x11;
                    break;
                case 1:
                    chars[i] ^= 0x56;
                    break;
                case 2:
                    chars[i] ^= 0x22;
                    break;
                case 3:
                    chars[i] ^= 0x36;
                    break;
                default:
                    chars[i] ^= 0x31;
                    break;
            }
        }
        return new String(chars).intern();
    }
}
