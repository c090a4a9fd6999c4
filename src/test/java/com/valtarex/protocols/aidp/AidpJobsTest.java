package com.valtarex.protocols.aidp;

import static org.junit.Assert.*;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.valtarex.lib.net.IpAddress;
import com.valtarex.lib.net.MacAddress;
import com.valtarex.protocols.snmp.AsnNull;
import com.valtarex.protocols.snmp.AsnObjectIdentifier;
import com.valtarex.protocols.snmp.VarBind;

import standin.Appliance;

public class AidpJobsTest
{
    // Job 3: discovery and test IP reach the appliance on 127.0.0.1:3211 without the frame signature (blank
    // AidpSession strings[15]), so it cannot read them and answers none (nor would a reply pass the client's
    // signature check); SNMP over AIDP stops before sending, on ThreadAsmpSession's blank bundle name.
    @Test(timeout = 30000)
    public void discoveryTestIpAndSnmpStopOnSignature() throws Exception
    {
        Appliance appliance = new Appliance(InetAddress.getByName("127.0.0.1"));
        try
        {
            final AidpSession session = new AidpSession(InetAddress.getByName("127.0.0.1"));
            final AidpDiscoverInfo adi = new AidpDiscoverInfo(1, new MacAddress(new byte[] { 0, 0x10, 0x18, 0x32, 0x11, 1 }),
                new IpAddress("127.0.0.1"), new IpAddress("255.0.0.0"), new IpAddress("0.0.0.0"));
            FutureTask<Integer> testIp = new FutureTask<Integer>(() -> session.testIpConfiguration(adi));
            new Thread(testIp).start();
            assertEquals(0, session.discover().length);
            assertEquals(4096, (int)testIp.get(20, TimeUnit.SECONDS)); // request timeout after 3 tries

            List<byte[]> datagrams = appliance.getDatagrams();
            assertEquals(4, datagrams.size());
            for (byte[] frame : datagrams)
            {
                if (frame.length == 10) // discover: 01, no signature, sequence, 01, length 1, FF, 0D
                    assertArrayEquals(new byte[] { 1, frame[1], frame[2], 1, 0, 0, 0, 1, (byte)0xFF, 0x0D }, frame);
                else // test IP (2): MAC, IP, mask and gateway TLVs
                    assertEquals(2, frame[3]);
            }

            VarBind sysDescr = new VarBind(new AsnObjectIdentifier(new int[] { 1, 3, 6, 1, 2, 1, 1, 1, 0 }), new AsnNull());
            try
            {
                session.snmpGet(sysDescr);
                fail("SNMP over AIDP ran on");
            }
            catch (LinkageError e)
            {
                // ExceptionInInitializerError (MissingResourceException) or, after another test, NoClassDefFoundError
            }
            assertEquals(4, appliance.getDatagrams().size());
        }
        finally
        {
            appliance.close();
        }
    }
}
