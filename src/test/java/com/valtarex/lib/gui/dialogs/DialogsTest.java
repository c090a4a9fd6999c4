/*
 * Drives the package's dialogs from a test thread. Each modal call runs inside Gui.start, because
 * it blocks until a button is pressed. The test then finds and clicks controls by their labels and
 * reads the call's result back through Gui.get. The closed helper waits between steps so that a
 * later Gui.message does not read the pane that was just dismissed. After every test, tearDown
 * disposes whatever windows are left.
 */
package com.valtarex.lib.gui.dialogs;

import static org.junit.Assert.*;

import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.gui.Gui;
import com.valtarex.lib.util.UsernamePassword;

import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.FutureTask;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Message boxes, login, password, file chooser, progress and elapsed time. */
public class DialogsTest
{
    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so the files the chooser
     * test creates or picks cannot collide across runs.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * JUnit runs this even after a failed assertion, so a dialog left open by one test is not
     * found by the next test's lookups.
     */
    @After public void tearDown() throws Exception { Gui.disposeAll(); }

    /** Waits until no option pane shows. */
    static void closed() throws InterruptedException
    {
        // Polls at most 100 times at 50 ms, about 5 s, and then returns quietly. A pane still
        // showing then surfaces as a failure in the next check rather than here.
        for (int i = 0; i < 100 && !Gui.all(JOptionPane.class, x -> true).isEmpty(); i++)
            Thread.sleep(50);
    }

    @Test(timeout = 40000)
    public void messageBoxes() throws Exception
    {
        // JOptionPaneFixedSize.main waits 10 s, then shows the failure box: run it meanwhile.
        Thread main = new Thread(() -> JOptionPaneFixedSize.main(new String[0]));
        // Runs on a plain thread rather than through Gui.start. It is joined only near the end, so
        // the other boxes can be tested during main's 10 s wait.
        main.start();

        // Message.show blocks until the box is closed, so it runs inside Gui.start. Gui.get(show)
        // after the click confirms the call returned once OK was pressed.
        FutureTask<Object> show = Gui.start(() -> { Message.show(null, "Disk full"); return null; });
        assertTrue(Gui.message().contains("Disk full"));
        Gui.click("OK");
        Gui.get(show);
        closed();

        // a parent that is no window
        show = Gui.start(() -> { Message.show(new JPanel(), "T", "Disk full", "no space"); return null; });
        assertTrue(Gui.message().contains("Disk full"));
        Gui.click("OK");
        Gui.get(show);
        closed();

        // Called directly, with no Gui.start, because the call returns at once and the box appears
        // later on the event thread.
        Message.invokeLater(null, "Later");
        assertTrue(Gui.message().contains("Later"));
        Gui.click("OK");
        closed();

        // With YES_NO_OPTION the buttons read Yes and No. Clicking No makes the call return
        // JOptionPane.NO_OPTION.
        FutureTask<Integer> ask = Gui.start(() -> Message.showReasonMessage(null, "Q", "Proceed?",
            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, true));
        assertTrue(Gui.message().contains("Proceed?"));
        Gui.click("No");
        assertEquals(JOptionPane.NO_OPTION, (int)Gui.get(ask));
        closed();

        // Called on the test thread. The clicks that follow work in the window it leaves open.
        Message.main(new String[0]);
        // A width above 1 shows that layout has given the button its size.
        assertTrue(Gui.find(JButton.class, x -> "Don't push too hard.".equals(x.getText())).getWidth() > 1); // sized
        Gui.click("Show reason and message.");
        String text = Gui.message();
        // The message and its reason are joined by a blank line, with "Reason: " before the
        // reason.
        assertTrue(text, text.contains("Unable to delete user \"jdoe\".\n\nReason: I don't want to."));
        Gui.click("OK");
        closed();

        // main's 10 s delay began when its thread started, so its failure box is due by now. The
        // join is capped at 15 s so a hung main cannot stall the test past its timeout.
        main.join(15000);
        // The failure text of main is a blank hidden string: the box shows with no text.
        JOptionPane failure = Gui.find(JOptionPane.class, x -> true);
        assertEquals("", failure.getMessage());
        Gui.click("OK");
    }

    /**
     * The login dialog shows the given user name. OK copies the typed password into the
     * UsernamePassword, while Cancel leaves it as it was even after typing.
     */
    @Test(timeout = 20000)
    public void loginFillsCredentialsOnOkOnly() throws Exception
    {
        UsernamePassword up = new UsernamePassword("admin", "");
        FutureTask<Boolean> ok = Gui.start(() -> login(up));
        // JPasswordField extends JTextField, so the password field is excluded to reach the user
        // name field.
        assertEquals("admin", Gui.find(JTextField.class, x -> !(x instanceof JPasswordField)).getText());
        Gui.type(JPasswordField.class, 0, "secret");
        Gui.click("OK");
        assertTrue(Gui.get(ok));
        assertEquals("admin", up.getUsername());
        assertEquals("secret", up.getPassword());

        // Reuses up, which now holds "secret". Typing "other" and then cancelling must not replace
        // it.
        FutureTask<Boolean> cancel = Gui.start(() -> login(up));
        Gui.type(JPasswordField.class, 0, "other");
        Gui.click("Cancel");
        assertFalse(Gui.get(cancel));
        assertEquals("secret", up.getPassword());
    }

    /**
     * setVisible returns only after the dialog closes, and the OK test relies on this. Only then
     * is wasOkPressed read, on the Gui.start thread.
     */
    private static boolean login(UsernamePassword up) throws Exception
    {
        JDialogLogin d = new JDialogLogin((Frame)null, "Log in", up);
        d.setVisible(true);
        return d.wasOkPressed();
    }

    @Test(timeout = 20000)
    public void passwordWithVerify() throws Exception
    {
        // The buffer receives the password on OK. The last check shows it must be empty on entry.
        StringBuffer sb = new StringBuffer();
        FutureTask<Integer> t = Gui.start(() -> JDialogPassword.showDialog((Frame)null, "Password", sb));
        Gui.type(JPasswordField.class, 0, "abc");
        // Field 1 is the second entry. "abc" against "abd" differs in the last character, so OK
        // shows the mismatch box and the dialog stays open for another try.
        Gui.type(JPasswordField.class, 1, "abd");
        Gui.click("OK");
        assertTrue(Gui.message().contains("The passwords do not match."));
        Gui.click("OK");
        closed();
        // a space typed in one field only is a mismatch too
        Gui.type(JPasswordField.class, 1, "abc ");
        Gui.click("OK");
        assertTrue(Gui.message().contains("The passwords do not match."));
        Gui.click("OK");
        closed();
        // Only when both fields hold "abc" does OK close the dialog with OK_OPTION and write "abc"
        // into sb.
        Gui.type(JPasswordField.class, 1, "abc");
        Gui.click("OK");
        assertEquals(JDialogPassword.OK_OPTION, (int)Gui.get(t));
        assertEquals("abc", sb.toString());

        try
        {
            // sb already holds "abc" from the first call, so ExceptionInvalidArgument is expected.
            JDialogPassword.showDialog((Frame)null, "Password", sb);
            fail("a non-empty buffer is taken");
        }
        catch (ExceptionInvalidArgument expected) {}
    }

    @Test(timeout = 30000)
    public void fileChooserOpenAndSave() throws Exception
    {
        File existing = tmp.newFile("notes.log");
        // The true flag here goes with the Open button clicked; the false flag below goes with
        // Save.
        JFileChooserDialog open = new JFileChooserDialog(null, true);
        FutureTask<Integer> t = Gui.start(() -> open.showDialog(null, "Open"));
        // Typing a full path into the name field and clicking Open selects exactly that existing
        // file.
        Gui.type(JTextField.class, 0, existing.getAbsolutePath());
        Gui.click("Open");
        assertEquals(JFileChooser.APPROVE_OPTION, (int)Gui.get(t));
        assertEquals(existing, open.getSelectedFile());

        Properties filters = new Properties();
        filters.setProperty("txt", "Text files");
        String dir = tmp.getRoot().getAbsolutePath();
        // The filter map ties extension "txt" to its description, and "txt" is also passed on its
        // own. Typing the bare name "report" yields dir/report.txt.
        JFileChooserDialog save = new JFileChooserDialog(null, filters, "txt", "Save report", "Save", false, dir);
        t = Gui.start(() -> save.showDialog(null, "Save"));
        Gui.type(JTextField.class, 0, "report");
        Gui.click("Save");
        assertEquals(JFileChooser.APPROVE_OPTION, (int)Gui.get(t));
        File report = new File(dir, "report.txt");
        assertEquals(report, save.getSelectedFile());

        // Saving over an existing file asks first.
        assertTrue(report.createNewFile());
        // A new chooser is made for each save, so no selection carries over from the previous one.
        JFileChooserDialog again = new JFileChooserDialog(null, filters, "txt", "Save report", "Save", false, dir);
        t = Gui.start(() -> again.showDialog(null, "Save"));
        Gui.type(JTextField.class, 0, "report");
        Gui.click("Save");
        assertTrue(Gui.message().contains("The file exists. Replace it?"));
        Gui.click("Yes");
        // Once the replace question is answered Yes, the call returns YES_OPTION. In Swing that
        // equals APPROVE_OPTION, both being 0.
        assertEquals(JOptionPane.YES_OPTION, (int)Gui.get(t));
        assertEquals(report, again.getSelectedFile());
        // so does saving over a name with the extension in capitals, which keeps its name
        File upper = tmp.newFile("NOTES.TXT");
        JFileChooserDialog third = new JFileChooserDialog(null, filters, "txt", "Save report", "Save", false, dir);
        t = Gui.start(() -> third.showDialog(null, "Save"));
        // The typed name already ends in the extension, in capitals, so no ".txt" is added and the
        // existing NOTES.TXT is selected.
        Gui.type(JTextField.class, 0, "NOTES.TXT");
        Gui.click("Save");
        assertTrue(Gui.message().contains("The file exists. Replace it?"));
        Gui.click("Yes");
        assertEquals(JOptionPane.YES_OPTION, (int)Gui.get(t));
        assertEquals(upper, third.getSelectedFile());
    }

    @Test(timeout = 20000)
    public void progressOfAFileCopyAndElapsedTime() throws Exception
    {
        File src = tmp.newFile("src.bin");
        // Writes 100000 zero bytes, so each 50000-byte read is exactly half the file.
        Files.write(src.toPath(), new byte[100000]);
        JDialogProgress dlg = new JDialogProgress((Frame)null, "Copy");
        dlg.setVisible(true);
        InputStreamProgressMonitoring in = new InputStreamProgressMonitoring(src, dlg);
        byte[] buf = new byte[50000];
        assertEquals(50000, in.read(buf, 0, buf.length));
        // 50000 of 100000 bytes read gives 50 percent.
        assertEquals(50, dlg.getPercentValue());
        assertEquals(50000, in.read(buf));
        assertEquals(-1, in.read(buf));
        assertEquals(100, dlg.getPercentValue()); // the end of the stream adds nothing
        JDialogProgress dlgOut = new JDialogProgress((Frame)null, "Write");
        // A stream has no length, so the total of 100000 is passed in. Writing 25000 bytes then
        // gives 25 percent.
        OutputStreamProgressMonitoring out = new OutputStreamProgressMonitoring(
            new FileOutputStream(tmp.newFile("dst.bin")), 100000, dlgOut);
        out.write(buf, 0, 25000);
        assertEquals(25, dlgOut.getPercentValue());
        out.close();
        // dlgOut was never made visible, so the only Cancel button showing is that of dlg, the
        // read monitor.
        Gui.click("Cancel");
        // An empty task run with invokeAndWait returns only after events queued before it,
        // including the click, have been handled on the event thread.
        javax.swing.SwingUtilities.invokeAndWait(() -> { }); // the click has run
        try
        {
            // After Cancel on its dialog, the input monitor's next read throws an IOException
            // instead of returning data.
            in.read(buf, 0, buf.length);
            fail("read after Cancel");
        }
        catch (IOException expected)
        {
            assertEquals("User canceled operation.", expected.getMessage());
        }
        in.close();
        dlg.dispose();

        JDialogElapsedTime wait = new JDialogElapsedTime(null, "Wait", "Connecting");
        wait.setVisible(true);
        Gui.find(JLabel.class, x -> "2 seconds elapsed".equals(x.getText()));
        // No click yet, so the cancel check reports false.
        assertFalse(wait.checkCancelButton());
        Gui.click("Cancel");
        boolean bCanceled = false;
        // Polls up to 40 times at 50 ms, about 2 s, because the click is handled on the event
        // thread after Gui.click is called.
        for (int i = 0; i < 40 && !bCanceled; i++, Thread.sleep(50))
            bCanceled = wait.checkCancelButton();
        assertTrue(bCanceled);
        wait.setVisible(false);
    }
}
