/*
 * Unit tests for four utility classes: registration and lookup in ObjectManager, the growable
 * StringArray, name-based class loading through ClassLoading, and Patch's handling of a
 * non-resizable dialog. Each test builds its own objects, so the tests share no state and their
 * order does not matter. Only the Patch test runs its body on the Swing event thread, through
 * invokeAndWait, so an assertion failing there reaches JUnit wrapped in the exception that call
 * throws.
 */
package com.valtarex.lib.util;

import static org.junit.Assert.*;

import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** ObjectManager, StringArray, ClassLoading, Patch. */
public class ObjectManagerTest
{
    @Test
    public void registerFindUnregister()
    {
        ObjectManager manager = new ObjectManager();
        Object a = new Object(), b = new Object();
        manager.registerObject("unit", ObjectDefinition.TYPE_CUSTOM_START, ObjectDefinition.STATE_READY, a);
        manager.registerObject("unit", ObjectDefinition.TYPE_UNDEFINED, ObjectDefinition.STATE_PENDING, b);
        manager.registerObject(null, ObjectDefinition.TYPE_CUSTOM_START, ObjectDefinition.STATE_READY, b);
        // Only a matches both id and type: b under "unit" has a different type, and b's other
        // registration has a null id, so exactly one definition comes back.
        ObjectDefinition[] found = manager.findObjectsByIdAndType("unit", ObjectDefinition.TYPE_CUSTOM_START);
        assertEquals(1, found.length);
        assertSame(a, found[0].getObject());
        // A null id works as a lookup key of its own and matches the registration made with a null
        // id.
        assertSame(b, manager.findObjectsByIdAndType(null, ObjectDefinition.TYPE_CUSTOM_START)[0].getObject());
        // Unregistering by object drops both of b's definitions, so one of the three registrations
        // remains.
        manager.unRegisterObject(b);
        assertEquals(1, manager.getRegisteredObjects().length);
        assertEquals(0, manager.findObjectsByIdAndType(null, ObjectDefinition.TYPE_CUSTOM_START).length);
    }

    @Test
    public void stringArray()
    {
        StringArray array = new StringArray(2);
        array.addElement("b");
        // Inserting at index 0 shifts "b" to index 1, which indexOf checks below.
        array.insertElementAt("a", 0);
        array.addElement("c");
        assertEquals(3, array.size());
        assertEquals(1, array.indexOf("b"));
        assertTrue(array.removeElement("b"));
        // After the removal two elements remain, so a two-slot target array holds them exactly.
        String[] copy = new String[2];
        array.copyInto(copy);
        assertArrayEquals(new String[] { "a", "c" }, copy);
    }

    @Test
    public void classLoading() throws Exception
    {
        // Loading a class by name returns the Class object already loaded, which is why assertSame
        // is used.
        assertSame(StringArray.class, ClassLoading.forName("com.valtarex.lib.util.StringArray"));
        try
        {
            // An unknown name must raise ClassNotFoundException; reaching fail() means forName
            // returned instead.
            ClassLoading.forName("com.valtarex.lib.util.NoSuchClass");
            fail();
        }
        catch (ClassNotFoundException e)
        {
        }
    }

    @Test
    public void patchPacksNonResizableDialog() throws Exception
    {
        // The Swing components are built and checked on the event dispatch thread, and
        // invokeAndWait blocks until the lambda ends.
        SwingUtilities.invokeAndWait(() -> {
            JDialog dialog = new JDialog();
            JPanel panel = new JPanel();
            panel.setPreferredSize(new Dimension(200, 100));
            dialog.getContentPane().add(panel);
            dialog.setResizable(false);
            new Patch().fixNonResizableDlg(dialog);
            assertFalse(dialog.isResizable());
            // After the fix the content pane has the panel's preferred 200 by 100, and the dialog
            // is still not resizable.
            assertEquals(new Dimension(200, 100), dialog.getContentPane().getSize());
            dialog.dispose();
        });
    }
}
