/*
 * Runs the splash program's main on its own thread and checks the splash is centred horizontally
 * on the screen. It then cuts main's wait short with an interrupt and checks that the splash is
 * gone and the frame titled "Test Frame" is showing.
 */
package com.valtarex.lib.gui.panels;

import static org.junit.Assert.*;

import com.valtarex.lib.gui.Gui;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JFrame;

import org.junit.After;
import org.junit.Test;

/** The splash window. */
public class JWindowSplashTest
{
    @After public void tearDown() throws Exception { Gui.disposeAll(); }

    @Test(timeout = 20000)
    public void mainShowsTheSplashCentredThenTheFrame() throws Exception
    {
        // main blocks during its 8 s wait, so it gets its own thread for the test to interrupt.
        Thread main = new Thread(() -> JWindowSplash.main(new String[0]));
        main.start();
        JWindowSplash splash = Gui.find(JWindowSplash.class, x -> true);
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // Centred means x = (screen width − splash width) / 2 with integer division. For example,
        // a 1920 screen and a 400 splash give 760.
        assertEquals((screen.width - splash.getWidth()) / 2, splash.getX());
        // main waits 8 s with the splash up; an interrupt ends the wait early.
        main.interrupt();
        // Bounded at 5 s so a main that ignores the interrupt fails the assertions rather than
        // hanging.
        main.join(5000);
        assertFalse(splash.isShowing());
        assertTrue(Gui.find(JFrame.class, x -> "Test Frame".equals(x.getTitle())).isShowing());
    }
}
