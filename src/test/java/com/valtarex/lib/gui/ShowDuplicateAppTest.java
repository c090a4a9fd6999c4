package com.valtarex.lib.gui;

import static org.junit.Assert.*;

import com.valtarex.lib.exceptions.ExceptionUserCancelled;

import java.io.File;
import java.rmi.server.UnicastRemoteObject;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;

import org.junit.After;
import org.junit.Test;

/** The single-instance guard, a second JVM against the first on loopback RMI. */
public class ShowDuplicateAppTest
{
    static final String APP = "GuiTestApp";

    /** A main frame that notes when it is raised. */
    static class Frame extends JFrame
    {
        volatile boolean bRaised;
        @SuppressWarnings("deprecation")
        public void show() { bRaised = true; super.show(); }
    }

    @After public void tearDown() throws Exception { Gui.disposeAll(); }

    /** The second instance. */
    public static void main(String[] args) throws Exception
    {
        new ShowDuplicateApp(APP, new JFrame());
        System.exit(0);
    }

    @Test(timeout = 40000)
    public void secondInstanceRaisesTheFirstAndExits() throws Exception
    {
        Frame frame = new Frame();
        frame.setVisible(true);
        ShowDuplicateApp first = new ShowDuplicateApp(APP, frame);
        try
        {
            frame.bRaised = false;
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            Process second = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                ShowDuplicateAppTest.class.getName()).inheritIO().start();
            assertTrue(second.waitFor(30, TimeUnit.SECONDS));
            assertEquals(1, second.exitValue());
            assertTrue(frame.bRaised);

            // Without a frame: the running instance is found and the caller told.
            try
            {
                new ShowDuplicateApp(APP, false);
                fail("the running instance is not found");
            }
            catch (ExceptionUserCancelled expected) {}
            // An instance without a frame that runs alone registers too, so the next one finds it.
            ShowDuplicateApp alone = new ShowDuplicateApp(APP + "Alone", false);
            try
            {
                new ShowDuplicateApp(APP + "Alone", false);
                fail("the instance without a frame is not found");
            }
            catch (ExceptionUserCancelled expected) {}
            finally
            {
                alone.Unregister();
                UnicastRemoteObject.unexportObject(alone, true);
            }
        }
        finally
        {
            first.Unregister();
            UnicastRemoteObject.unexportObject(first, true);
        }
    }
}
