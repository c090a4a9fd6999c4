package com.valtarex.protocols.asmp;

import static org.junit.Assert.*;

import java.net.InetAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.Appliance;

/**
 * The ASMP jobs against the stand-in appliance on 127.0.0.1:3211. Both stop on blank hidden strings before a
 * connection is made (README "Hidden strings"): the first touch of a class fails in its initializer
 * (ExceptionInInitializerError), later touches with NoClassDefFoundError.
 */
public class AsmpJobsTest
{
    private Appliance m_appliance;

    @Before
    public void startAppliance() throws Exception
    {
        m_appliance = Appliance.open(InetAddress.getByName("127.0.0.1"));
    }

    @After
    public void stopAppliance() throws Exception
    {
        m_appliance.close();
    }

    // Pooled sessions (anonymous and keyed); the pools read their settings under blank property names
    @Test(timeout = 10000)
    public void pooledSessionStopsOnPoolSettingNames() throws Exception
    {
        assertStops(() -> AnonymousAsmpConnectionPool.getInstance().borrowObject("127.0.0.1"), IllegalArgumentException.class);
        assertStops(() -> AsmpConnectionPool.getInstance().borrowObject(new AsmpKey("127.0.0.1", "admin", "secret")),
            IllegalArgumentException.class);
        assertEquals(0, m_appliance.getConnections());
    }

    // File transfer (and the direct session): it runs on a session; the session's message bundle name is blank
    @Test(timeout = 10000)
    public void fileTransferStopsOnSessionBundleName() throws Exception
    {
        assertStops(() -> {
            ThreadAsmpSession session = new ThreadAsmpSession(InetAddress.getByName("127.0.0.1"));
            session.startSession();
            session.openRead(new AsmpFileInfo("config.txt", 0, 0));
        }, java.util.MissingResourceException.class);
        assertEquals(0, m_appliance.getConnections());
    }

    private interface Job
    {
        void run() throws Exception;
    }

    private static void assertStops(Job job, Class<?> cause) throws Exception
    {
        try
        {
            job.run();
            fail("the job ran on");
        }
        catch (ExceptionInInitializerError e)
        {
            assertTrue(e.getCause().toString(), cause.isInstance(e.getCause()));
        }
        catch (NoClassDefFoundError e)
        {
            // the class failed its initializer in an earlier test of this run
        }
    }
}
