package com.valtarex.lib.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.Test;

import com.valtarex.lib.debug.VersionInfo;

/** The command-line programs of the lib, run as the README says. */
public class LibProgramsTest
{
    /** Runs a main in a new JVM (it calls System.exit), as the README's command does; returns exit code and output. */
    static String[] run(String szClass, String... args) throws Exception
    {
        List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
            "-cp", "target/classes" + File.pathSeparator + "target/test-classes", szClass));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new String[] { String.valueOf(p.waitFor()), out };
    }

    @Test
    public void resourceManagerMainPrintsKeys() throws Exception
    {
        // labels and the markers around a missing key are blank entries: key and value stand side by side
        String[] r = run("com.valtarex.lib.util.ResourceManager", "com.valtarex.lib.util.TestRes", "greeting", "absent");
        assertEquals("0", r[0]);
        assertTrue(r[1], r[1].contains("com.valtarex.lib.util.TestRes"));
        assertTrue(r[1], r[1].contains("greetingHello from the bundle"));
        assertTrue(r[1], r[1].contains("absentabsent"));
        assertEquals("1", run("com.valtarex.lib.util.ResourceManager")[0]);
    }

    @Test
    public void resourceManagerFallsBackToMarkedKey()
    {
        ResourceManager man = ResourceManager.getManager("com.valtarex.lib.util.NoSuchBundle");
        assertEquals("key", man.getString("key"));
    }

    @Test
    public void resourceManagerKeepsOneManagerPerLocale()
    {
        assertEquals("Hello from the bundle", ResourceManager.getManager("com.valtarex.lib.util.TestRes", Locale.ENGLISH).getString("greeting"));
        assertEquals("Bonjour du bundle", ResourceManager.getManager("com.valtarex.lib.util.TestRes", Locale.FRENCH).getString("greeting"));
    }

    @Test
    public void propertiesCompareReportsDifferences() throws Exception
    {
        File left = File.createTempFile("left", ".properties");
        File right = File.createTempFile("right", ".properties");
        Files.write(left.toPath(), "same=1\nchanged=old\nremoved=gone\n".getBytes());
        Files.write(right.toPath(), "same=1\nchanged=new\nadded=here\n".getBytes());
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try
        {
            PropertiesCompare.main(new String[] { left.getPath(), right.getPath() });
        }
        finally
        {
            System.setOut(stdout);
        }
        List<String> lines = Arrays.asList(out.toString().split("\\R"));
        assertTrue(lines.toString(), lines.contains("changed") && lines.contains("old") && lines.contains("new"));
        assertTrue(lines.toString(), lines.contains("removedgone"));
        assertTrue(lines.toString(), lines.contains("addedhere"));
        assertEquals("3", lines.get(lines.size() - 1));
    }

    @Test
    public void propertiesReportStopsOnBlankSystemPropertyName()
    {
        // its static init reads System.getProperty("") (blank table entry), which the JDK refuses
        try
        {
            PropertiesReport.main(new String[] { "." });
            fail();
        }
        catch (ExceptionInInitializerError e)
        {
            assertTrue(e.getCause() instanceof IllegalArgumentException);
        }
    }

    @Test
    public void versionInfoStopsOnBlankEntryName() throws Exception
    {
        File jar = File.createTempFile("version", ".jar");
        try (JarOutputStream jos = new JarOutputStream(new FileOutputStream(jar)))
        {
            jos.putNextEntry(new ZipEntry("version.txt"));
            jos.write("version=1.2\n".getBytes());
        }
        // the entry name is blank: no entry is read, every value is the blank default
        assertEquals("", new VersionInfo(jar.getPath()).getVersion());
        // main reads the blank default jar and logs through Trace, which its blank properties file leaves off
        String[] r = run("com.valtarex.lib.debug.VersionInfo");
        assertEquals("0", r[0]);
        assertEquals("", r[1].trim());
    }
}
