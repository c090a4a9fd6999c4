package com.valtarex.protocols.snmp;

import static org.junit.Assert.*;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Requests against snmpd on 127.0.0.1:161: SnmpHelper get/getNext/set (v1 and v3) and SnmpMibAccess.
 * Each stops on a blank hidden string before a packet is sent (README "Hidden strings").
 */
public class SnmpRequestJobsTest
{
    private static final int[] SYS_NAME = { 1, 3, 6, 1, 2, 1, 1, 5, 0 };
    private static Snmpd snmpd = new Snmpd();

    @BeforeClass
    public static void startPeer() throws Exception
    {
        snmpd.start();
    }

    @AfterClass
    public static void stopPeer() throws Exception
    {
        snmpd.stop();
    }

    private static SnmpPeer peer() throws Exception
    {
        SnmpPeer peer = new SnmpPeer(InetAddress.getByName("127.0.0.1"));
        peer.setCommunity("public");
        peer.setWriteCommunity("private");
        peer.setTimeout(1000);
        peer.setRetryCount(0);
        return peer;
    }

    /** v1: the request service cannot load: its timeout property name is blank. */
    private static void assertServiceStop(Throwable t)
    {
        while (!(t instanceof IllegalArgumentException) && t.getCause() != null)
        {
            t = t.getCause();
        }
        assertTrue(t.toString(), t.toString().contains("key can't be empty"));
    }

    @Test(timeout = 10000)
    public void v1GetStopsAtServiceTimeoutProperty() throws Exception
    {
        try
        {
            SnmpHelper.get(new VarBind(new AsnObjectIdentifier(SYS_NAME), null), peer());
            fail();
        }
        catch (Error e)
        {
            assertServiceStop(e);
        }
    }

    @Test(timeout = 10000)
    public void v3GetStopsAtProviderVersionName() throws Exception
    {
        SnmpPeer peer = peer();
        peer.setSnmpVersion(SnmpPeer.enumSNMPversion.v3);
        peer.setV3UserName("v3user");
        peer.setV3SecurityName("v3user");
        peer.setV3AuthType(SnmpPeer.enumSNMPv3AuthType.SHA);
        peer.setV3AuthPassword("v3authpass");
        peer.setV3PrivType(SnmpPeer.enumSNMPv3PrivType.AES);
        peer.setV3PrivPassword("v3privpass");
        int openFiles = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++)
        {
            try
            {
                SnmpHelper.getNext(new VarBind(new AsnObjectIdentifier(SYS_NAME), null), peer);
                fail();
            }
            catch (UnsupportedOperationException e)
            {
                // "v3" is not the blank v3 name, so a community target is asked for and refused
                assertEquals("v3", e.getMessage());
            }
        }
        // each request's UDP socket is closed again
        assertTrue(new File("/proc/self/fd").list().length < openFiles + 10);
    }

    /**
     * A walk of two names that the agent answers "too big" together goes on with each name alone; one
     * whose first name it answers "no such name" goes on with the other name.
     */
    @Test(timeout = 10000)
    public void walkGoesOnAfterTooBigOrNoSuchName() throws Exception
    {
        assertEquals(Arrays.asList("1", "2"), walkAnsweringBothWith(1));
        assertEquals(1, walkAnsweringBothWith(2).size());
    }

    /** Walks names 1 and 2 with an agent that answers both with an error; returns the names it got alone. */
    private static List<String> walkAnsweringBothWith(final int nErrorStatus) throws Exception
    {
        final List<String> asked = new ArrayList<String>();
        AbstractMibAccess access = new AbstractMibAccess()
        {
            protected SnmpResponse get(VarBindList list) { throw new AssertionError(); }
            protected SnmpResponse set(VarBindList list) { throw new AssertionError(); }
            protected SnmpResponse getNext(VarBindList list)
            {
                if (list.size() > 1)
                {
                    return new SnmpResponse(list, nErrorStatus, 1);
                }
                try
                {
                    asked.add(list.varbindAt(0).getOidName().getStringValue());
                }
                catch (Exception e)
                {
                    throw new AssertionError(e);
                }
                // the next object lies outside the name, so its walk ends
                VarBindList next = new VarBindList();
                next.addVarBind(new VarBind(new AsnObjectIdentifier(new int[] { 9 }), new AsnNull()));
                return new SnmpResponse(next, 0, 0);
            }
        };
        assertTrue(access.get(new HashSet<String>(Arrays.asList("1", "2"))).isEmpty());
        return asked;
    }

    @Test(timeout = 10000)
    public void mibAccessStopsAtServiceStart() throws Exception
    {
        try
        {
            new SnmpMibAccess(peer());
            fail();
        }
        catch (Error e)
        {
            assertServiceStop(e);
        }
    }

    /** The name parse every MIB access starts with stops too: its separator is blank. */
    @Test
    public void mibNameParseStopsAtBlankSeparator()
    {
        AbstractMibAccess access = new AbstractMibAccess()
        {
            protected SnmpResponse get(VarBindList list) { throw new AssertionError(); }
            protected SnmpResponse getNext(VarBindList list) { throw new AssertionError(); }
            protected SnmpResponse set(VarBindList list) { throw new AssertionError(); }
        };
        try
        {
            access.get(Collections.singleton("1.3.6.1.2.1.1.5.0"));
            fail();
        }
        catch (SnmpOperationException e)
        {
            assertTrue(e.getCause() instanceof ExceptionUnknownMibName);
        }
    }
}
