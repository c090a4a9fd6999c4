/*
 * Checks the MIB tooling against one test module that is loaded once into the static node tree,
 * which every test then queries by OID. node() builds OIDs under the module's object subtree and
 * checks each node's name, access, status, type, symbols, constraints and table indices. Other
 * tests write throwaway modules to temporary files to check that a failed import is reported and
 * that read-create access is honoured. Further tests export the module into memory and reload it,
 * and run the converter tool in a child JVM, checking its exit code, its output and the absence of
 * any XML file.
 */
package com.valtarex.protocols.snmp;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/** The MIB file loaded through MibbleLoader, its XML export and load, and the AsnToMibXml command. */
public class MibToolJobsTest
{
    /**
     * The path is relative, so it resolves against the working directory; MibNamesJobTest also
     * loads this same file through this field.
     */
    static final File MIB = new File("mibs/VALTAREX-TEST-MIB.txt");
    /**
     * This is the OID prefix of the test module's objects; node() appends its arguments to it.
     */
    static final int[] TEST_OBJECTS = { 1, 3, 6, 1, 4, 1, 99999, 1 };

    /**
     * This runs once before any test, and every node() lookup depends on the module already being
     * in the static tree.
     */
    @BeforeClass
    public static void loadMib() throws Exception
    {
        MibbleLoader.loadMib(MIB);
    }

    private static MibNode node(int... ids)
    {
        // For example, node(4, 1, 1) yields 1.3.6.1.4.1.99999.1.4.1.1, the prefix followed by the
        // given arcs.
        int[] oid = new int[TEST_OBJECTS.length + ids.length];
        System.arraycopy(TEST_OBJECTS, 0, oid, 0, TEST_OBJECTS.length);
        System.arraycopy(ids, 0, oid, TEST_OBJECTS.length, ids.length);
        return MibNode.getNode(new AsnObjectIdentifier(oid));
    }

    @Test
    public void mibbleLoaderBuildsTheTree() throws Exception
    {
        MibNode name = node(1);
        assertEquals("testName", name.getName());
        assertTrue(name.isReadable() && name.isWriteable());
        assertEquals(3, name.getStatus());
        assertEquals("DisplayString", name.getTypeSymbol());
        // contains() compares with equals, so a freshly built constraint with the same bounds has
        // to match the one the loader stored.
        assertTrue(name.getConstraints().contains(new ByteArrayLengthMibConstraint(0, 32)));
        MibNode mode = node(2);
        assertEquals(1, mode.getType());
        assertEquals("2", mode.getSymbols().get("on"));
        MibNode level = node(3);
        assertFalse(level.isWriteable());
        assertEquals(4, level.getStatus());
        assertTrue(level.getConstraints().contains(new IntRangeMibConstraint(1, 10)));
        assertEquals(5, node(4).getType());
        assertEquals(4, node(4, 1).getType());
        // assertSame requires that the index list holds the very node the tree returns for that
        // OID, not an equal copy.
        assertSame(node(4, 1, 1), node(4, 1).getIndicies().iterator().next());
        assertEquals("Counter32", node(4, 1, 4).getTypeSymbol());
        Map mibs = Mib.getAllMibs();
        assertTrue(mibs.containsKey("VALTAREX-TEST-MIB"));
    }

    @Test
    public void unknownImportIsAnError() throws Exception
    {
        // The file is written with an import from a module that cannot be found, and loading it
        // must raise an IOException.
        File bad = File.createTempFile("BAD-MIB", ".txt");
        Files.writeString(bad.toPath(), "BAD-MIB DEFINITIONS ::= BEGIN\nIMPORTS x FROM NO-SUCH-MIB;\nEND\n");
        try
        {
            MibbleLoader.loadMib(bad);
            fail();
        }
        catch (IOException expected)
        {
        }
        finally
        {
            // Deleting in finally removes the file whether the load throws as expected or the test
            // fails.
            bad.delete();
        }
    }

    @Test
    public void readCreateObjectIsWriteable() throws Exception
    {
        File mib = File.createTempFile("CREATE-MIB", ".txt");
        // The module holds one object under a different enterprise arc, so it does not overlap the
        // nodes of the test module.
        Files.writeString(mib.toPath(), "CREATE-MIB DEFINITIONS ::= BEGIN\n"
            + "IMPORTS OBJECT-TYPE, Integer32, enterprises FROM SNMPv2-SMI;\n"
            + "createValue OBJECT-TYPE SYNTAX Integer32 MAX-ACCESS read-create STATUS current\n"
            + "    DESCRIPTION \"A value.\" ::= { enterprises 99998 }\nEND\n");
        try
        {
            MibbleLoader.loadMib(mib);
        }
        finally
        {
            // The file can go as soon as it is loaded, because the lookup below reads the
            // in-memory tree.
            mib.delete();
        }
        // enterprises is 1.3.6.1.4.1 in SNMPv2-SMI, so appending the object's arc gives this OID.
        MibNode value = MibNode.getNode(new AsnObjectIdentifier(new int[] { 1, 3, 6, 1, 4, 1, 99998 }));
        assertTrue(value.isReadable() && value.isWriteable());
    }

    /** The export holds the module's nodes but no markup (blank vocabulary), so the loader refuses it. */
    @Test
    public void xmlExportAndLoadStopAtBlankVocabulary() throws Exception
    {
        // The export goes into a memory buffer, which is decoded with the platform charset by
        // toString().
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new MibXmlExporter().export("VALTAREX-TEST-MIB", out);
        String text = out.toString();
        assertTrue(text, text.startsWith("VALTAREX-TEST-MIB1.3.6.1.4.1"));
        assertTrue(text.contains("1testNameDisplayString"));
        assertFalse(text.contains("<"));
        try
        {
            // The loader is fed the exact bytes that were just exported.
            MibXmlLoader.loadMib(new ByteArrayInputStream(out.toByteArray()));
            fail();
        }
        catch (IOException expected)
        {
        }
    }

    /** With its option switches blank, the tool takes the MIB file for an unknown option. */
    @Test(timeout = 30000)
    public void asnToMibXmlStopsAtBlankOptionSwitch() throws Exception
    {
        // The fresh temporary directory becomes the tool's working directory, so any .xml file it
        // wrote would be found there by the final check.
        File dir = Files.createTempDirectory("asn2xml").toFile();
        // The child JVM runs with this JVM's classpath, and the MIB is given as an absolute path
        // because the working directory differs.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"), "com.valtarex.protocols.snmp.tools.AsnToMibXml",
            MIB.getAbsolutePath()).directory(dir).redirectErrorStream(true).start();
        // Reading the merged output to its end before waiting keeps the child from blocking on a
        // full pipe.
        String output = new String(p.getInputStream().readAllBytes());
        assertTrue(p.waitFor(20, TimeUnit.SECONDS));
        assertEquals(output, 1, p.exitValue());
        assertTrue(output, output.contains("com.valtarex.protocols.snmp.tools.AsnToMibXml"));
        assertFalse(output, output.contains("Exception"));
        // The filter counts only .xml names; none may exist.
        assertEquals(0, dir.list((d, n) -> n.endsWith(".xml")).length);
    }
}
