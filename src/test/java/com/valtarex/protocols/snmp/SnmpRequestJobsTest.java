package com.valtarex.protocols.snmp;

import static org.junit.Assert.*;

import java.net.InetAddress;
import java.util.Collections;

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
