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
 * Jobs 1, 3 and 4: the plug-in runs in the example host from a jar of its package, one call per run.
 * Skipped while KelpiePlugAddOn is left out of the build: the interfaces it creates need the ASMP and AIDP clients
 * and the plug-in's ASMP helpers ([8/9], [9/9]).
 */
public class KelpiePluginHostTest
{
    private static final File CLASSES = new File("target/classes");
    private static String s_szJar;

    @BeforeClass
    public static void packagePlugin() throws Exception
    {
        Assume.assumeTrue(new File(CLASSES, "com/valtarex/kelpiePlugin/KelpiePlugAddOn.class").exists());
        File jar = new File("target/test-kelpiePlugin.jar");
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
}
