/*
 * Keeps one process-wide keyed pool of ASMP sessions on top of Commons Pool. Its limits and retry
 * settings come from JVM system properties, read once when the class loads. The constructor wires
 * an AsmpSessionFactory into the pool and turns on validation on borrow, on return and while idle.
 * borrowObject then swaps the address string the pool yields for a live session built by that same
 * factory. The factory is kept in a static field so the static observer methods can register
 * listeners on it, and the retry getters expose two parsed settings that nothing in this class
 * uses itself.
 */
package com.valtarex.protocols.asmp;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Observer;

import org.apache.commons.pool.impl.GenericKeyedObjectPool;

public class AnonymousAsmpConnectionPool extends GenericKeyedObjectPool
{
    /**
     * Each limit is a system property with the default shown. A value that does not parse throws
     * NumberFormatException during class initialization, so the class fails with
     * ExceptionInInitializerError.
     */
    private static final int maxActive = Integer.parseInt(System.getProperty(xorDecode(xorChars("")), Integer.toString(4)));
    private static final int maxIdle = Integer.parseInt(System.getProperty(xorDecode(xorChars("")), Integer.toString(1)));
    /**
     * With the default -1, the total across all keys is unbounded, because GenericKeyedObjectPool
     * treats a negative maxTotal as no limit.
     */
    private static final int maxTotal = Integer.parseInt(System.getProperty(xorDecode(xorChars("")), Integer.toString(-1)));
    /**
     * This is how many milliseconds a borrow blocks once a key's maxActive sessions are all out,
     * given the block action set in the constructor.
     */
    private static final long maxWait = Long.parseLong(System.getProperty(xorDecode(xorChars("")), Long.toString(100L)));
    private static final long timeBetweenEvictionRunsMillis = Long.parseLong(System.getProperty(xorDecode(xorChars("")), Long.toString(10000L)));
    private static final long minEvictableIdleTimeMillis = Long.parseLong(System.getProperty(xorDecode(xorChars("")), Long.toString(600000L)));
    private static final int retryCount = Integer.parseInt(System.getProperty(xorDecode(xorChars("")), Integer.toString(0)));
    private static final int retryDelay = Integer.parseInt(System.getProperty(xorDecode(xorChars("")), Integer.toString(500)));
    
    /**
     * The null initializer sits above the static block, so it runs first and the constructor's
     * assignment stands; placed below the block, it would reset factory to null after the instance
     * was built.
     */
    private static AsmpSessionFactory factory = null;
    private static AnonymousAsmpConnectionPool instance = null;

    static
    {
        instance = new AnonymousAsmpConnectionPool();
    }

    //=============================================================================================
    
    private AnonymousAsmpConnectionPool()
    {
        // The same factory object is kept in the static field so that borrowObject and the
        // observer methods use the pool's own factory.
        factory = new AsmpSessionFactory(null);
        
        setFactory(factory);
        setMaxActive(maxActive);
        setMaxIdle(maxIdle);
        setMaxTotal(maxTotal);
        setMaxWait(maxWait);
        setTestOnBorrow(true);
        setTestOnReturn(true);
        setTestWhileIdle(true);
        setTimeBetweenEvictionRunsMillis(timeBetweenEvictionRunsMillis);
        setMinEvictableIdleTimeMillis(minEvictableIdleTimeMillis);
        setWhenExhaustedAction(WHEN_EXHAUSTED_BLOCK);
    }

    //=============================================================================================
    
    public static AnonymousAsmpConnectionPool getInstance()
    {
        return instance;
    }

    //=============================================================================================
    
    @Override
    public Object borrowObject(Object key) throws UnknownHostException, IOException, Exception
    {
        Object sessionObject = super.borrowObject(key);

        // The factory hands out an address string; the real session is created on borrow.
        if (sessionObject instanceof String)
        {
            // Only these four throwable types trigger the null return, and any other checked
            // exception from createSession propagates without it. UnknownHostException has to be
            // caught before IOException, its superclass, or the later clause is rejected as
            // unreachable.
            try
            {
                sessionObject = factory.createSession((String) sessionObject);
            }
            catch (UnknownHostException e)
            {
                // Hands null back under the same key before rethrowing, so the failed borrow is
                // still matched by a return to the pool.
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
    
    static int getRetryCount()
    {
        return retryCount;
    }

    //=============================================================================================
    
    static int getRetryDelay()
    {
        return retryDelay;
    }

    // Decoding helpers for the XOR-masked string constants.
    private static char[] xorChars(String s)
    {
        // A one-char input is XORed with 0x6a here, the same value as the default key below, and
        // then again in xorDecode with the index-0 key 90.
        char[] chars = s.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 0x6a;
        return chars;
    }

    private static String xorDecode(char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            // The key cycles with position modulo 5: index 7 gives 7 % 5 = 2 and key 42, and index
            // 4 falls to the default 106.
            switch (i % 5)
            {
                case 0:
                    key = 90;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 106;
                    break;
            }
            chars[i] ^= key;
        }
        // The array is changed in place, and intern() makes equal decoded strings share one
        // instance.
        return new String(chars).intern();
    }
}
