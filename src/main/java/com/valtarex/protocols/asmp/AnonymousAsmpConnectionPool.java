package com.valtarex.protocols.asmp;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Observer;

import org.apache.commons.pool.impl.GenericKeyedObjectPool;

/**
 * Simple pool for anonymous AsmpSessions.
 */
public class AnonymousAsmpConnectionPool extends GenericKeyedObjectPool
{
	private static final int maxActive = Integer.parseInt(System.getProperty(decodeString(xorChars("")), Integer.toString(4)));
	private static final int maxIdle = Integer.parseInt(System.getProperty(decodeString(xorChars("")), Integer.toString(1)));
	private static final int maxTotal = Integer.parseInt(System.getProperty(decodeString(xorChars("")), Integer.toString(-1))); //no limit
	private static final long maxWaitMillis = Long.parseLong(System.getProperty(decodeString(xorChars("")), Long.toString(100L)));
	private static final long evictionIntervalMillis = Long.parseLong(System.getProperty(decodeString(xorChars("")), Long.toString(10000L)));
	private static final long minEvictableIdleMillis = Long.parseLong(System.getProperty(decodeString(xorChars("")), Long.toString(600000L)));
	private static final int minSessions = Integer.parseInt(System.getProperty(decodeString(xorChars("")), Integer.toString(0)));
	private static final int maxSessions = Integer.parseInt(System.getProperty(decodeString(xorChars("")), Integer.toString(500)));
	private static AsmpSessionFactory factory = null;

	private static AnonymousAsmpConnectionPool instance = new AnonymousAsmpConnectionPool();

	private AnonymousAsmpConnectionPool()
	{
		factory = new AsmpSessionFactory(null);
		setFactory(factory);

		/*
		 * The cap on the number of active instances per key.
		 */
		setMaxActive(maxActive);

		/*
		 * The cap on the number of idle instances in the pool. Use a negative value to indicate an unlimited number of idle instances.
		 */
		setMaxIdle(maxIdle);
		
		/*
		 * The maximum total number of objects to inhabit our pool.
		 */
		setMaxTotal(maxTotal);

		/*
		 * The maximum amount of time (in milliseconds) the borrowObject() method should block before throwing an exception when the pool is exhausted
		 * and the "when exhausted" action is WHEN_EXHAUSTED_BLOCK.
		 * When less than 0, the borrowObject() method may block indefinitely.
		 */
		setMaxWait(maxWaitMillis);

		/*
		 * Whether or not the pool should, by default, validate objects before they are returned by the borrowObject() method.
		 */
		setTestOnBorrow(true);

		/*
		 * Whether or not the pool should, by default, validate objects before they are returned to the returnObject() method.
		 */
		setTestOnReturn(true);

		/*
		 * Whether or not the idle object evictor thread will validate objects.
		 */
		setTestWhileIdle(true);

		/*
		 * The number of milliseconds to sleep between runs of the idle object evictor thread. When non-positive, no idle object evictor thread will be run.
		 */
		setTimeBetweenEvictionRunsMillis(evictionIntervalMillis);

		/*
		 * The minimum amount of time an object may sit idle in the pool before it is eligible for eviction by the idle object evictor (if any).
		 */
		setMinEvictableIdleTimeMillis(minEvictableIdleMillis);

		/*
		 * When WHEN_EXHAUSTED_BLOCK then borrow...() will block (invoke Object.wait()) until a new or idle object is available. If a positive maxWait value is supplied,
		 * then it will block for at most that many milliseconds, after which a NoSuchElementException will be thrown. If maxWait is non-positive, it will block indefinitely.
		 */
		setWhenExhaustedAction(GenericKeyedObjectPool.WHEN_EXHAUSTED_BLOCK);

	}

	public static AnonymousAsmpConnectionPool getInstance()
	{
		return instance;
	}

	public Object borrowObject(Object key) throws UnknownHostException, IOException, Exception
	{
		Object o = super.borrowObject(key);
		if (o instanceof String)
		{
			try
			{
				o = factory.createSession((String)o);
			}
			catch (UnknownHostException ex)
			{
				returnObject(key, null);
				throw ex;
			}
			catch (IOException ex)
			{
				returnObject(key, null);
				throw ex;
			}
			catch (RuntimeException ex)
			{
				returnObject(key, null);
				throw ex;
			}
			catch (Error e)
			{
				returnObject(key, null);
				throw e;
			}
		}
		return o;
	}

	public static void addObserver(Observer obs)
	{
		factory.addObserver(obs);
	}

	public static void deleteObserver(Observer obs)
	{
		factory.deleteObserver(obs);
	}

	static int getMinSessions()
	{
		return minSessions;
	}

	static int getMaxSessions()
	{
		return maxSessions;
	}

	/* XOR the only char of a one-char string with 27 */
	private static char[] xorChars(String string)
	{
		char[] chars = string.toCharArray();
		if (chars.length == 1)
			chars[0] = (char) (chars[0] ^ 27);
		return chars;
	}

	/* decode the chars with a five-value rotating XOR key */
	private static String decodeString(char[] c)
	{
		for (int i = 0; c.length > i; i++)
		{
			switch (i % 5)
			{
				case 0:
					c[i] = (char) (c[i] ^ 80);
					break;
				case 1:
					c[i] = (char) (c[i] ^ 88);
					break;
				case 2:
					c[i] = (char) (c[i] ^ 93);
					break;
				case 3:
					c[i] = (char) (c[i] ^ 77);
					break;
				default:
					c[i] = (char) (c[i] ^ 27);
			}
		}
		return new String(c).intern();
	}

}
