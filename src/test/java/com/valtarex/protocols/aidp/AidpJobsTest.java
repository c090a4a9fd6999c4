package com.valtarex.protocols.aidp;

import static org.junit.Assert.*;

import java.net.InetAddress;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Assume;
import org.junit.Test;

import com.valtarex.lib.net.IpAddress;
import com.valtarex.lib.net.MacAddress;
import com.valtarex.protocols.snmp.AsnNull;
import com.valtarex.protocols.snmp.AsnObjectIdentifier;
import com.valtarex.protocols.snmp.VarBind;

import standin.Appliance;

public class AidpJobsTest
{
    // Discovery and test IP reach the appliance on 127.0.0.1:3211 without the frame signature (blank
    // AidpSession strings[15]), so it cannot read them and answers none (nor would a reply pass the client's
    // signature check); SNMP over AIDP stops before sending, on ThreadAsmpSession's blank bundle name.
    @Test(timeout = 60000)
    public void discoveryTestIpAndSnmpStopOnSignature() throws Exception
    {
        Appliance appliance = Appliance.open(InetAddress.getByName("127.0.0.1"));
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

    // Over IPv6: discoverIPV6 binds UDP 3211 itself, so the appliance runs in a network namespace of its own,
    // joined by a veth pair to the client's namespace (both made here); the request arrives without the signature.
    @Test(timeout = 30000)
    public void ipv6DiscoveryStopsOnSignature() throws Exception
    {
        Assume.assumeTrue(new ProcessBuilder("unshare", "-n", "true").start().waitFor() == 0);
        String szJava = System.getProperty("java.home") + "/bin/java -cp target/classes:target/test-classes ";
        Process p = new ProcessBuilder("unshare", "-n", "sh", "-c", "F=$(mktemp); ip link set lo up"
            + " && { unshare -n sh -c 'ip link set lo up && exec " + szJava + "standin.Appliance ::' >$F 2>&1 & P=$!; }"
            + " && for i in $(seq 100); do grep -q appliance $F && break; sleep 0.1; done"
            + " && ip link add v0 type veth peer name v1 netns $P && ip -6 addr add fd00::1/64 dev v0 nodad"
            + " && ip link set v0 up && nsenter -t $P -n sh -c 'ip -6 addr add fd00::2/64 dev v1 nodad && ip link set v1 up'"
            + " && " + szJava + AidpJobsTest.class.getName() + "; kill $P; cat $F; rm $F").redirectErrorStream(true).start();
        String szOut = new Scanner(p.getInputStream()).useDelimiter("\\A").next();
        p.waitFor();
        assertTrue(szOut, szOut.contains("found 0"));
        // 01, no signature, sequence, 01, length 6, modes TLV (1, length 2, 01 07), FF, 0D
        assertTrue(szOut, szOut.matches("(?s).*aidp 01[0-9a-f]{4}01000000060100020107ff0d.*"));
    }

    // in the client's namespace: IPv6 discovery of the appliance
    public static void main(String[] args) throws Exception
    {
        System.out.println("found " + new AidpSession(InetAddress.getByName("fd00::2")).discoverIPV6().length);
    }
}
