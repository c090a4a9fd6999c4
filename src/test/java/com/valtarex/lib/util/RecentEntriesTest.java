/*
 * Tests the file-backed recent-entries list DefaultComboBoxModelStringStore: adding and ordering
 * entries, its size limit, writing one entry per line and reading the file back, plus rejection of
 * a blank file name. The temp file is only a source of a unique path and is deleted at once, so
 * the store starts from a missing file.
 */
package com.valtarex.lib.util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.valtarex.lib.exceptions.ExceptionInvalidArgument;

/** The recent-entries list, kept in a file. */
public class RecentEntriesTest
{
    @Test
    public void addWriteAndReadBack() throws Exception
    {
        File file = File.createTempFile("recent", ".txt");
        file.delete();
        // a missing file reads as an empty list
        DefaultComboBoxModelStringStore store = new DefaultComboBoxModelStringStore(file.getPath(), true, 3);
        assertEquals(0, store.getSize());
        store.addElement("a");
        store.addElement(" b ");
        store.addElement("a");              // already there: ignored
        store.addElement("");               // blank: ignored
        store.addElement("c");
        store.addElement("d");              // list full: ignored at the end
        // Trace: a, b and c fill the three slots; d at index 0 gives d, a, b and b drops; c at
        // index 0 then moves c up to give c, d, a.
        store.insertElementAt("d", 0);      // at an index: the last entry drops
        store.insertElementAt("c", 0);      // moves up
        assertEquals("[c, d, a]", items(store));
        store.write();
        // Carriage returns are stripped, so the check passes with either line separator.
        assertEquals("c\nd\na\n", new String(Files.readAllBytes(file.toPath())).replace("\r", ""));

        // The file is written by hand with a blank line and a leading space, and it still reads
        // back as the same three entries.
        Files.write(file.toPath(), "c\n\n d\na\n".getBytes());
        // This constructor takes no size limit, unlike the three-argument one above.
        DefaultComboBoxModelStringStore again = new DefaultComboBoxModelStringStore(file.getPath(), true);
        assertEquals("[c, d, a]", items(again));
        again.removeElement("d");
        assertEquals("[c, a]", items(again));
        file.delete();
    }

    @Test(expected = ExceptionInvalidArgument.class)
    public void refusesBlankFileName() throws Exception
    {
        new DefaultComboBoxModelStringStore(" ", false);
    }

    /**
     * Renders the model as [x, y] by walking getElementAt, so the order of a whole list is checked
     * with one string comparison.
     */
    static String items(DefaultComboBoxModelStringStore store)
    {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < store.getSize(); i++)
            sb.append(i > 0 ? ", " : "").append(store.getElementAt(i));
        return sb.append("]").toString();
    }
}
