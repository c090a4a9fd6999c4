/*
 * Builds a two-page property sheet whose pages log each callback to calls. It runs init by hand,
 * then clicks Apply and OK. The whole log must show every step reaching page 1 before page 2, in
 * the order init, apply, ok, destroy.
 */
package com.valtarex.lib.gui.propsheet;

import static org.junit.Assert.*;

import com.valtarex.lib.gui.Gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.junit.After;
import org.junit.Test;

/** A property sheet with two pages. */
public class JDialogPropertySheetTest
{
    /**
     * Synchronized because pages append from the event thread while the test thread polls it with
     * contains.
     */
    final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    @After public void tearDown() throws Exception { Gui.disposeAll(); }

    /** A page that notes the calls it gets. */
    class Page extends JPanel implements InterfacePropertySheetPanel
    {
        final String n;
        final JDialogPropertySheet ps;
        Page(JDialogPropertySheet ps, String n) { this.ps = ps; this.n = n; }
        /**
         * Enables the sheet's Apply button, which the test then clicks.
         */
        public boolean onInit() { calls.add("init" + n); ps.setApplyButtonEnabled(true); return true; }
        public void onSetActive() {}
        public boolean onOk() { calls.add("ok" + n); return true; }
        public void onDestroy() { calls.add("destroy" + n); }
        public boolean onApply() { calls.add("apply" + n); return true; }
        public void onHelp() {}
        public boolean isPageValid() { return true; }
        public String getTitle() { return "Page " + n; }
        public String getTooltip() { return null; }
        public ImageIcon getIcon() { return null; }
    }

    @Test(timeout = 20000)
    public void initApplyOkDestroyReachEachPageInOrder() throws Exception
    {
        // The owner frame is never shown; it only parents the sheet.
        JDialogPropertySheet ps = new JDialogPropertySheet(new JFrame(), "Settings");
        ps.addPage(new Page(ps, "1"));
        ps.addPage(new Page(ps, "2"));
        // The test calls onInit itself before showing the sheet, so init1 and init2 head the log.
        assertTrue(ps.onInit());
        // The sheet is shown inside Gui.start; the task ends once OK closes it.
        FutureTask<Object> shown = Gui.start(() -> { ps.pack(); ps.setVisible(true); return null; });
        Gui.click("Apply");
        // Polls for up to about 5 s so OK is not clicked before Apply has reached the second page.
        for (int i = 0; i < 100 && !calls.contains("apply2"); i++)
            Thread.sleep(50);
        Gui.click("OK");
        Gui.get(shown);
        // Destroy calls may still be arriving after the shown task ends, so the log is polled
        // before the exact order is compared.
        for (int i = 0; i < 100 && !calls.contains("destroy2"); i++)
            Thread.sleep(50);
        assertEquals(Arrays.asList("init1", "init2", "apply1", "apply2", "ok1", "ok2", "destroy1", "destroy2"), calls);
    }
}
