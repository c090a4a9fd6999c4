/*
 * Points the browser-path system property at a shell script that writes its first argument to a
 * file, opens a help page, and checks that the script received the page's file URL. It then points
 * the property at /bin/false and expects an error box naming that URL, which it dismisses.
 * tearDown clears the property and disposes all windows.
 */
package com.valtarex.lib.gui;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A help page opened through the browser the browser-path setting names. */
public class LaunchBrowserTest
{
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @After public void tearDown() throws Exception
    {
        System.clearProperty(LaunchBrowser.BROWSER_SYSTEM_PROPERTY);
        Gui.disposeAll();
    }

    @Test(timeout = 20000)
    public void helpPageGoesToTheBrowserAndAFailureShowsTheErrorBox() throws Exception
    {
        File page = tmp.newFile("index.html");
        File opened = new File(tmp.getRoot(), "opened.txt");
        // Stand-in browser: notes the URL it is given.
        File browser = tmp.newFile("browser.sh");
        Files.write(browser.toPath(), ("#!/bin/sh\necho \"$1\" > " + opened + "\n").getBytes());
        assertTrue(browser.setExecutable(true));
        System.setProperty(LaunchBrowser.BROWSER_SYSTEM_PROPERTY, browser.getAbsolutePath());
        LaunchBrowserHelp.showPage(page.getAbsolutePath());
        // The script may finish after showPage returns, so this polls up to 5 s (100 × 50 ms)
        // until the file has content.
        for (int i = 0; i < 100 && opened.length() == 0; i++)
            Thread.sleep(50);
        // trim drops the newline that echo appends after the URL.
        assertEquals("file://" + page.getAbsolutePath(), new String(Files.readAllBytes(opened.toPath())).trim());

        // /bin/false opens nothing and exits with a failure status, which should bring up the
        // error box.
        System.setProperty(LaunchBrowser.BROWSER_SYSTEM_PROPERTY, "/bin/false");
        LaunchBrowserHelp.showPage(page.getAbsolutePath());
        // Gui.message waits up to 10 s for the option pane to show.
        assertTrue(Gui.message().contains("Could not display file://" + page.getAbsolutePath()));
        Gui.click("OK");
    }
}
