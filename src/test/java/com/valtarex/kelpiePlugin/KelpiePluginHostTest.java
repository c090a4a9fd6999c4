package com.valtarex.kelpiePlugin;

import static org.junit.Assert.*;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.host.ExampleHost;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The plug-in runs in the example host from a jar of its package, one call per run: life-cycle, NMM
 * definitions, tool list, operations, discovery (of an address, by range), status and sessions. The ASMP calls stop
 * where the ASMP session pools load: their settings' property names are blank hidden strings (README).
 */
public class KelpiePluginHostTest
{
    private static final File CLASSES = new File("target/classes");
    private static String s_szJar;

    @BeforeClass
    public static void packagePlugin() throws Exception
    {
        File jar = new File("target/test kelpiePlugin/plugin.jar"); // a space in the jar's folder, %20 in its URL
        jar.getParentFile().mkdirs();
        try (JarOutputStream jos = new JarOutputStream(new FileOutputStream(jar));
             Stream<Path> files = Files.walk(new File(CLASSES, "com/valtarex/kelpiePlugin").toPath())) {
            for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                jos.putNextEntry(new JarEntry(CLASSES.toPath().relativize(p).toString().replace(File.separatorChar, '/')));
                jos.write(Files.readAllBytes(p));
            }
        }
        s_szJar = jar.getPath();
    }

    private static Object call(String szCall, String... values) throws Exception
    {
        return ExampleHost.run(s_szJar, szCall, values);
    }

    @Test
    public void lifeCycle() throws Exception
    {
        assertEquals(Collections.singletonMap("AvctNmmOperationalStatus", "avctNmmActive"), call("getOperationalStatus"));
        assertEquals(Collections.singletonMap("AvctNmmOperationalStatus", "avctNmmInactive"), call("stop"));
        assertEquals(Collections.singletonMap("AvctNmmOperationalStatus", "avctNmmInactive"), call("upgrade", "{}"));
        assertEquals(Collections.emptyMap(), call("consolidate", "{}"));
        // start names the log after "nmm.id", but Trace's settings file name is a blank hidden string: no log
        assertFalse(new File("kelpiePlugin.log").exists());
        try {
            call("setup", "{}");
            fail();
        } catch (DSViewException expected) {
        }
    }

    @Test
    public void toolList() throws Exception
    {
        List tools = (List) call("getToolList", "{AvctOid=1}", "{AvctOid=2, AvctAConnections=[{AvctOid=3, AvctType=avctKvm}, {AvctOid=4, AvctType=avctKvm}, {AvctOid=5}]}");
        assertEquals(2, tools.size());
        assertEquals("myViewer", ((Map) tools.get(1)).get("avctTool"));
        assertEquals(Collections.emptyList(), call("getToolList", "{AvctOid=1}", "{AvctOid=1}"));
        assertEquals(Boolean.TRUE, call("isToolSupported", "myViewer", "{AvctOid=2, AvctName=t1}"));
    }

    @Test
    public void operationsSupport() throws Exception
    {
        assertEquals(Boolean.TRUE, call("isOperationSupported", "avctReboot"));
        assertEquals(Boolean.FALSE, call("isOperationSupported", "avctDelete"));
        for (String szOp : new String[] { "avctDelete", "avctResync", "avctAdjustTargetDeviceNames", "avctSecureEnable", "avctSecureDisable" })
            assertEquals(szOp, Boolean.TRUE, call("isOperationSupportedByElement", szOp, "{AvctName=u1}"));
        assertEquals(Boolean.FALSE, call("isOperationSupportedByElement", "avctReboot", "{AvctName=t1, AvctCategory=[avctCategoryTarget]}"));
        assertEquals(Boolean.FALSE, call("isOperationSupportedByElement", "avctPowerOn", "{AvctName=u1}"));
    }

    private static final String UNIT = "{AvctClassification=avctUnit, AvctOid=1, AvctAddress=127.0.0.1, AvctType=kelpie1Appliance, AvctName=k1}";

    /** The class whose initialisation stops a call: the first call fails in it, later ones find it unusable. */
    private static String stopsIn(String szCall, String... values) throws Exception
    {
        try {
            call(szCall, values);
            fail(szCall);
            return null;
        } catch (LinkageError e) {
            assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("key can't be empty"));
            return Stream.of(e.getCause().getStackTrace()).filter(f -> f.getMethodName().equals("<clinit>")).findFirst().get().getClassName();
        }
    }

    @Test
    public void discovery() throws Exception
    {
        // the NMM found by type has the Discover feature, whose sysObjectID query needs the anonymous ASMP pool
        assertEquals("com.valtarex.protocols.asmp.AnonymousAsmpConnectionPool",
            stopsIn("discovery", "{AvctClassification=avctConfiguredDiscovery, AvctAddress=127.0.0.1, AvctType=kelpie2Appliance}", "{}"));
        assertEquals("com.valtarex.protocols.asmp.AnonymousAsmpConnectionPool",
            stopsIn("discovery", "{AvctClassification=avctConfiguredDiscovery, AvctAddress=127.0.0.1}", "{}"));
        // a unit that has a certificate is discovered over its keyed ASMP session
        assertEquals("com.valtarex.protocols.asmp.AsmpConnectionPool", stopsIn("discovery",
            "{AvctClassification=avctConfiguredDiscovery, AvctOid=1, AvctAddress=127.0.0.1, AvctType=kelpie2Appliance, AvctUnitCertificate=c}", "{}"));
        assertEquals(Collections.emptyList(), call("discovery", "{AvctClassification=avctConfiguredDiscovery, AvctAddress=127.0.0.1, AvctType=other}", "{}"));
        try {
            call("discovery", "{AvctClassification=avctConfiguredDiscovery, AvctAddress=127.0.0.1}", "{AvctAsmpStatus=avctNotResponding}");
            fail();
        } catch (DSViewException expected) {
            assertEquals("avctNotResponding", expected.getMessage());
        }
    }

    @Test(timeout = 30000)
    public void discoveryByRange() throws Exception
    {
        try {
            call("discoveryByRange", "{AvctDiscoverIpv6Network=fd00::}", "{}");
            fail();
        } catch (DSViewException expected) {
            assertEquals("No IPV6 Prefix Length entered", expected.getMessage());
        }
        // The AIDP request goes to a fixed multicast group, so the host runs in a network namespace of its own, with
        // a veth pair for a link; the request carries no frame signature (blank hidden string) and nothing answers.
        Assume.assumeTrue(new ProcessBuilder("unshare", "-n", "true").start().waitFor() == 0);
        String szHost = System.getProperty("java.home") + "/bin/java --add-exports java.base/sun.security.x509=ALL-UNNAMED -cp "
            + System.getProperty("java.class.path") + " " + ExampleHost.class.getName() + " '" + s_szJar + "'";
        Process p = new ProcessBuilder("unshare", "-n", "sh", "-c", "ip link set lo up && ip link add v0 type veth peer name v1"
            + " && ip link set v1 up && ip link set v0 up && ip -6 addr add fd00::1/64 dev v0 nodad && " + szHost
            + " discoveryByRange '{AvctDiscoverIpv6Network=fd00::, AvctDiscoverIpv6Bits=\"64\"}' '{}'").redirectErrorStream(true).start();
        String szOut = new String(p.getInputStream().readAllBytes());
        assertEquals(szOut, 0, p.waitFor());
        assertTrue(szOut, szOut.trim().endsWith("[]"));
    }

    @Test
    public void status() throws Exception
    {
        assertEquals("com.valtarex.protocols.asmp.AsmpConnectionPool", stopsIn("getStatusInformation", UNIT));
        assertEquals("com.valtarex.protocols.asmp.AsmpConnectionPool",
            stopsIn("getStatusInformation", "{AvctClassification=avctTrap, AvctSpecificId=5i, AvctAgentAddress=127.0.0.1, AvctUnit=" + UNIT + "}"));
        assertEquals(Collections.emptyMap(), call("getStatusInformation", "{AvctClassification=avctTrap, AvctAddress=127.0.0.1}"));
        assertEquals("com.valtarex.protocols.asmp.AsmpConnectionPool", stopsIn("getIndicators", UNIT));
        assertEquals(Collections.emptyMap(), call("getIndicators", "{AvctClassification=avctConnection}"));
    }

    @Test
    public void sessions() throws Exception
    {
        assertEquals("com.valtarex.protocols.asmp.AsmpConnectionPool", stopsIn("getSessionInformation", UNIT, "{AvctOid=2, AvctName=t1}"));
        assertEquals("com.valtarex.protocols.asmp.AsmpConnectionPool", stopsIn("disconnectSession", UNIT, "{AvctOid=2}", "{AvctId=\"3\"}"));
        assertEquals(Collections.emptyMap(), call("getSessionInformation", "{AvctClassification=avctRangeDiscovery}", "{AvctOid=2}"));
    }
}
