/*
 * Runs the wizard from its own main and also assembles one in code, moving through pages with
 * Next, Back, Finish and Cancel. main ends in System.exit, so that test installs a security
 * manager that refuses exit and sees the exit as an exception from the task. It then removes the
 * manager and restores the cross-platform look and feel.
 */
package com.valtarex.lib.gui.wizards;

import static org.junit.Assert.*;

import com.valtarex.lib.gui.Gui;

import java.awt.image.BufferedImage;
import java.security.Permission;
import java.util.concurrent.FutureTask;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Test;

/** The wizard, from its main and built by code. */
public class JDialogWizardTest
{
    @After public void tearDown() throws Exception { Gui.disposeAll(); }

    /**
     * Clicks Next, then looks for a label with the given text to confirm the new page is up.
     */
    static void next(String szShows) throws Exception
    {
        Gui.click("Next >");
        Gui.find(JLabel.class, x -> szShows.equals(x.getText()));
    }

    /** Stops System.exit so that main can run in the test's JVM. */
    static class NoExit extends SecurityManager
    {
        /**
         * Refuses only permissions whose name starts with exitVM and allows every other one, so
         * the rest of the test runs normally.
         */
        public void checkPermission(Permission perm)
        {
            if (perm.getName().startsWith("exitVM"))
                throw new SecurityException(perm.getName());
        }
    }

    @Test(timeout = 20000)
    public void mainRunsToTheEnd() throws Exception
    {
        // Must be installed before main starts, or its exit would stop the test JVM.
        System.setSecurityManager(new NoExit());
        try
        {
            FutureTask<Object> main = Gui.start(() -> { JDialogWizard.main(new String[0]); return null; });
            Gui.find(JTextComponent.class, x -> x.getText().startsWith("Welcome to the Test Wizard"));
            next("Test Header Title");
            Gui.click("Next >");
            Gui.find(JTextComponent.class, x -> x.getText().startsWith("You have successfully completed"));
            Gui.click("Done");
            try
            {
                Gui.get(main);
                fail("main ends with System.exit");
            }
            catch (java.util.concurrent.ExecutionException e)
            {
                // The exit permission's name carries the status, so "exitVM.0" shows that main
                // asked to exit with 0. The SecurityException arrives wrapped in
                // ExecutionException.
                assertEquals("exitVM.0", e.getCause().getMessage());
            }
        }
        finally
        {
            // Runs even when an assertion fails, so later tests run without the manager.
            System.setSecurityManager(null);
            UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
        }
    }

    /**
     * Each call makes a new 8 by 8 image icon, so identity checks with == can tell which page's
     * image is shown.
     */
    static ImageIcon icon() { return new ImageIcon(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB)); }

    /**
     * The FinishHeader value supplies the completion page's header text. FinishButtons ORs the
     * Back, Finish and Cancel flags into one int. The returned task yields isCanceled after the
     * wizard closes.
     */
    static FutureTask<Boolean> wizard(ImageIcon welcome, ImageIcon header, ImageIcon done) throws Exception
    {
        JDialogWizard w = new JDialogWizard(new JFrame());
        w.addWelcomePage(1, 2, "Setup", "Welcome to setup", "Sets things up.", welcome);
        w.addInteriorPage("Options", "Choose the options", header, new JPanelWizardTemplate(w, 2, "Options"));
        w.putValue("FinishHeader", "All set");
        w.putValue("FinishButtons", JWizardButton.BACK | JWizardButton.FINISH | JWizardButton.CANCEL);
        w.addCompletionPage(3, "Done", done);
        return Gui.start(() -> { w.pack(); w.setVisible(true); return w.isCanceled(); });
    }

    @Test(timeout = 20000)
    public void welcomeInteriorCompletionFinishBackAndCancel() throws Exception
    {
        ImageIcon welcome = icon(), header = icon(), done = icon();
        FutureTask<Boolean> t = wizard(welcome, header, done);
        // The page images given by the caller are the ones shown.
        Gui.find(JLabel.class, x -> x.getIcon() == welcome);
        next("Options");
        Gui.find(JLabel.class, x -> x.getIcon() == header);
        Gui.click("Next >");
        // The completion header shows the text stored under FinishHeader.
        Gui.find(JTextComponent.class, x -> "All set".equals(x.getText()));
        Gui.find(JLabel.class, x -> x.getIcon() == done);
        // Back from the completion page returns to the Options interior page.
        Gui.click("< Back");
        Gui.find(JLabel.class, x -> "Options".equals(x.getText()));
        Gui.click("Next >");
        Gui.click("Finish");
        // Finishing is not cancelling, so isCanceled is false.
        assertFalse(Gui.get(t));

        // Null images are accepted for all three pages.
        t = wizard(null, null, null);
        next("Options");
        Gui.click("Cancel");
        // Cancel on the interior page ends the wizard with isCanceled true.
        assertTrue(Gui.get(t));
    }
}
