package com.valtarex.lib.debug;

import static org.junit.Assert.*;

import java.awt.BorderLayout;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The trace settings dialog, as JDialogTraceSettings.main builds it, under Xvfb: the layout constraint
 * of the content pane is a blank table entry, so the dialog stops building there and OK cannot save.
 */
public class JDialogTraceSettingsTest
{
    @Test
    public void dialogStopsAtBlankLayoutConstraint() throws Exception
    {
        final JDialogTraceSettings[] dialog = new JDialogTraceSettings[1];
        SwingUtilities.invokeAndWait(() -> dialog[0] = new JDialogTraceSettings(null, "", true));
        final JDialogTraceSettings d = dialog[0];
        // the panel is added, but BorderLayout refused the constraint "": it is not laid out ...
        assertSame(d.getContentPane(), d.panel1.getParent());
        assertNull(((BorderLayout)d.getContentPane().getLayout()).getLayoutComponent(BorderLayout.CENTER));
        // ... and the constructor stopped before it filled the filter choices from the settings
        assertEquals(0, d.jComboBoxFilter.getItemCount());

        SwingUtilities.invokeLater(() -> d.setVisible(true));
        d.jCheckBoxOutputFile.setSelected(true);
        try
        {
            SwingUtilities.invokeAndWait(() -> d.jButtonOK.doClick());
            fail("OK saved the settings");
        }
        catch (InvocationTargetException e)
        {
            // saveSettings reads the chosen filter type: there is none
            assertTrue(e.getCause() instanceof NullPointerException);
        }
        assertFalse(Trace.isTraceEnabled());
        // every setting went to the one blank key; the last one written before the stop was the width text ""
        assertEquals(1, JDialogTraceSettings.m_propertiesTrace.size());
        assertEquals("", JDialogTraceSettings.m_propertiesTrace.getProperty(""));
        SwingUtilities.invokeAndWait(() -> d.jButtonCancel.doClick());
        assertFalse(d.isDisplayable());
    }
}
