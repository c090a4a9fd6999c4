/*
 * Drives three kinds of widgets in real frames: the sortable table through synthetic header
 * clicks, the IP address field through isDataValid on a worker thread, and the selector panel with
 * the check-box list renderer. The worker thread is needed because a refusal shows a modal box.
 * Each test shows its component through frame(), since Gui only finds showing components, and
 * tearDown disposes every window.
 */
package com.valtarex.lib.gui.components;

import static org.junit.Assert.*;

import com.valtarex.lib.gui.Gui;
import com.valtarex.lib.gui.panels.JPanelSelector;
import com.valtarex.lib.gui.renderers.CheckableItem;
import com.valtarex.lib.gui.renderers.ListCellRendererCheckBox;
import com.valtarex.lib.gui.renderers.TableCellIconName;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

import org.junit.After;
import org.junit.Test;

/** Sortable table, IP address field, selector panel and renderers. */
public class ComponentsTest
{
    @After public void tearDown() throws Exception { Gui.disposeAll(); }

    static JFrame frame(Component c)
    {
        JFrame f = new JFrame();
        f.getContentPane().add(c);
        f.pack();
        f.setVisible(true);
        return f;
    }

    /**
     * The press and release land 5 px inside the header rect of column 0, so column 0 is always
     * the one clicked; they are dispatched on the event thread.
     */
    static void clickHeader(JTableHeader header) throws Exception
    {
        Rectangle r = header.getHeaderRect(0);
        SwingUtilities.invokeAndWait(() -> {
            for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
                header.dispatchEvent(new MouseEvent(header, id, 0, 0, r.x + 5, r.y + 5, 1, false, MouseEvent.BUTTON1));
        });
    }

    /**
     * Joins the values of column nCol in view row order with single spaces, for example "a b C";
     * trim drops the trailing space.
     */
    static String column(JTableValtarex t, int nCol)
    {
        String s = "";
        for (int i = 0; i < t.getRowCount(); i++)
            s += t.getValueAt(i, nCol) + " ";
        return s.trim();
    }

    @Test(timeout = 20000)
    public void sortableTableHeaderClickSortsUpThenDown() throws Exception
    {
        String icon = "/com/valtarex/lib/gui/wizards/exclamation.gif";
        DefaultTableModel m = new DefaultTableModel(new Object[][] {
            { "b", new TableCellIconName("two", icon) }, { "C", new TableCellIconName("three", icon) },
            { "a", new TableCellIconName("one", icon) } }, new Object[] { "Name", "Host" })
        {
            // JTable's default renderer lookup goes by column class, and DefaultTableModel alone
            // reports Object for every column.
            public Class<?> getColumnClass(int c) { return c == 0 ? String.class : TableCellIconName.class; }
        };
        JTableValtarex t = new JTableValtarex(m, JTableValtarex.SORTABLE);
        frame(new JScrollPane(t));
        clickHeader(t.getTableHeader());
        // Plain String order would put "C" before "a" and "b", so "a b C" shows that the ascending
        // sort ignores case.
        assertEquals("a b C", column(t, 0));
        // View row 0 holds "a", which is model row 2, so mapIndex maps view rows to model rows.
        assertEquals(2, t.mapIndex(0));
        // The header renderer for column 0 is a button whose icon is a SortArrowIcon carrying the
        // current direction.
        Component arrow = t.getTableHeader().getDefaultRenderer()
            .getTableCellRendererComponent(t, "Name", false, false, -1, 0);
        assertEquals(SortArrowIcon.ASCENDING, ((SortArrowIcon)((AbstractButton)arrow).getIcon()).getDirection());
        // A second click on the same column turns the sort descending.
        clickHeader(t.getTableHeader());
        assertEquals("C b a", column(t, 0));
        // The icon-and-name cells show their name and icon.
        JLabel cell = (JLabel)t.prepareRenderer(t.getCellRenderer(0, 1), 0, 1);
        assertEquals("three", cell.getText());
        assertNotNull(cell.getIcon());
        // an update of the sorted column keeps the direction
        SwingUtilities.invokeAndWait(() -> m.setValueAt("d", 0, 0));
        assertEquals("d C a", column(t, 0));
    }

    /** isDataValid on its own thread, as a screen checks a field; a refusal shows a box. */
    static boolean valid(JTextFieldIPAddress f, String text) throws Exception
    {
        f.setText(text);
        // Gui.get waits at most 5 s, so a valid entry must return without showing any box.
        return Gui.get(Gui.start(f::isDataValid));
    }

    @Test(timeout = 20000)
    public void ipAddressFieldAcceptsAddressesAndNamesRefusesLoopback() throws Exception
    {
        JTextFieldIPAddress f = new JTextFieldIPAddress(JTextFieldIPAddress.ALLOW_IPV6);
        frame(f);
        assertTrue(valid(f, "192.168.1.10"));
        assertEquals("192.168.1.10", f.getIpAddress().toString());
        assertTrue(valid(f, "fe80::1"));
        assertTrue(valid(f, "host-1.example"));
        f.setText("127.0.0.1");
        // isDataValid blocks while the modal refusal box is up, so it runs on its own thread while
        // this thread reads the message and clicks OK; only then does the future complete, with
        // false.
        FutureTask<Boolean> t = Gui.start(f::isDataValid);
        assertTrue(Gui.message().contains("The Address field must not be a loopback address."));
        Gui.click("OK");
        assertFalse(Gui.get(t));
        // an address with its prefix length gives the address
        JTextFieldIPAddress p = new JTextFieldIPAddress(JTextFieldIPAddress.ALLOW_IPV6 | JTextFieldIPAddress.ALLOW_IPV6_PREFIX);
        frame(p);
        assertTrue(valid(p, "fe80::1/64"));
        assertEquals(InetAddress.getByName("fe80::1"), p.getIpAddress().getInetAddress());
    }

    @Test(timeout = 20000)
    public void selectorTabsAndButtonsAndCheckBoxRenderer() throws Exception
    {
        // The listeners append here from the event thread; the test waits for the first entry
        // before it reads the list.
        List<String> picked = new ArrayList<String>();
        JPanelSelector tabs = new JPanelSelector(SwingConstants.LEFT, Color.black, Color.white,
            Color.gray, Color.blue, Color.white, Color.darkGray);
        JPanelSelector buttons = new JPanelSelector(SwingConstants.LEFT, Color.black, Color.red);
        for (JPanelSelector p : new JPanelSelector[] { tabs, buttons })
        {
            // Both panels get selector 1 "One" and selector 2 "Two"; the recorded action command
            // turns out to be the selector text.
            p.addSelector(1, null, null, "One", e -> picked.add(e.getActionCommand()));
            p.addSelector(2, null, null, "Two", e -> picked.add(e.getActionCommand()));
        }
        JList<Object> list = new JList<Object>(new Object[] { new CheckableItem("on", true), new CheckableItem("off") });
        list.setCellRenderer(new ListCellRendererCheckBox());
        JPanel all = new JPanel(new GridLayout(0, 1));
        all.add(tabs);
        all.add(buttons);
        all.add(list);
        frame(all);
        // Gui searches components in the order they were added, and tabs comes first, so the first
        // enabled "Two" button found belongs to tabs.
        Gui.click("Two");
        // The click runs later on the event thread, so this waits up to 2 s (40 × 50 ms) for the
        // listener to fire.
        for (int i = 0; i < 40 && picked.isEmpty(); i++)
            Thread.sleep(50);
        assertEquals(2, tabs.getSelection());
        // setSelected also fires the buttons panel's listener, which is why "One" follows "Two" in
        // picked.
        buttons.setSelected(1);
        assertEquals(1, buttons.getSelection());
        assertEquals("[Two, One]", picked.toString());
        buttons.setSelectorText(1, "Uno");
        // Gui.find throws after 10 s unless a showing button reads "Uno".
        Gui.find(AbstractButton.class, x -> "Uno".equals(x.getText()));

        // The renderer returns a JCheckBox whose selected state follows the item's checked flag:
        // "on" was built checked, "off" with the default, unchecked.
        JCheckBox box = (JCheckBox)list.getCellRenderer().getListCellRendererComponent(list, list.getModel().getElementAt(0), 0, false, false);
        assertTrue(box.isSelected());
        box = (JCheckBox)list.getCellRenderer().getListCellRendererComponent(list, list.getModel().getElementAt(1), 1, false, false);
        assertFalse(box.isSelected());
    }
}
