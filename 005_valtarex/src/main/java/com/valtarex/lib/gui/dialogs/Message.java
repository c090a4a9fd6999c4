/*
 * Shows message and option dialogs from any thread. Each entry point wraps its arguments in a
 * Runnable. It then runs that Runnable inline on the event dispatch thread, or hands it to
 * SwingUtilities and either waits with invokeAndWait or queues it with invokeLater. Text
 * constants, including log texts and the resource bundle name, are decoded once in the static
 * initializer. The option-returning variant hands back the user's choice, which its runnable also
 * copies into m_nRvalue.
 */
package com.valtarex.lib.gui.dialogs;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class Message {

    public static final String  CNAME;
    /**
     * Looked up once at class load; it supplies the install string for the version-message
     * overload.
     */
    static ResourceManager      resourceManager;
    /**
     * Width in text columns given to the wrapping labels of the reason-message runnables.
     */
    public static final int     DEFAULT_COLUMN_COUNT   = 35;
    /**
     * Starts at -1 and is overwritten by every ReasonMessageResultRunnable run. It is shared by
     * all callers, so it holds only the most recent choice.
     */
    public static int           m_nRvalue;
    /**
     * Defaults to zero. When non-zero, showReasonMessage goes on to invokeAndWait after running
     * inline, and FileChooserPropertyListener and ReasonMessageRunnable take their alternate
     * branches.
     */
    public static int           forceInvokeFlag;
    private static final String strings[];

    static {
        String[] decoded = new String[15];
        CNAME = decode(prepare(""));
        decoded[0] = decode(prepare(""));
        decoded[1] = decode(prepare(""));
        decoded[2] = decode(prepare(""));
        decoded[3] = decode(prepare(""));
        decoded[4] = decode(prepare(""));
        decoded[5] = decode(prepare(""));
        decoded[6] = decode(prepare(""));
        decoded[7] = decode(prepare(""));
        decoded[8] = decode(prepare(""));
        decoded[9] = decode(prepare(""));
        decoded[10] = decode(prepare(""));
        decoded[11] = decode(prepare(""));
        decoded[12] = decode(prepare(""));
        decoded[13] = decode(prepare(""));
        decoded[14] = decode(prepare(""));
        // The final field is assigned only after all fifteen entries are filled.
        strings = decoded;
        resourceManager = ResourceManager.getManager(decode(prepare("")));
        // -1 is the same no-choice value that ReasonMessageResultRunnable uses.
        m_nRvalue = -1;
    }

    public static void show(final Component parentComponent, final String msg) {
        // Same as the three-argument form, with no focus target.
        Message.show(parentComponent, msg, null);
    }

    public static void show(final Component parentComponent, final String msg,
                            final Component postShowFocusComponent) {
        // Off the event thread, the caller blocks in invokeAndWait until the runnable returns. Any
        // failure, including interruption, is logged as three error entries, the last holding the
        // exception text, and is not rethrown.
        if (!SwingUtilities.isEventDispatchThread()) {
            try {
                SwingUtilities.invokeAndWait(new ShowMessageRunnable(parentComponent, msg,
                        postShowFocusComponent));
            } catch (Exception ex) {
                Trace.logError(Message.strings[6], Message.strings[5]);
                Trace.logError(Message.strings[9], Message.strings[10] + msg);
                Trace.logError(Message.strings[7], Message.strings[8] + ex.getMessage());
            }
        } else {
            // Already on the event thread, so the dialog is shown directly, followed by the
            // optional focus request.
            JOptionPaneFixedSize.showMessageDialog(parentComponent, msg);
            if (postShowFocusComponent != null) {
                postShowFocusComponent.requestFocus();
            }
        }
    }

    public static void invokeLater(final Component parentComponent, final String msg) {
        invokeLater(parentComponent, msg, null);
    }

    public static void invokeLater(final Component parentComponent, final String msg,
                                   final Component postShowFocusComponent) {

        // Returns at once without waiting for the dialog, unlike show.
        SwingUtilities.invokeLater(new InvokeLaterMessageRunnable(parentComponent, msg,
                postShowFocusComponent));

    }

    public static void show(final Component parentComponent, final String title,
                            final String message,
            final String version) {
        // Example: message "M" and version "2" produce "M" + strings[1] + the install string +
        // strings[2] + "2". The resource key and both separators come from the decoded table.
        String installString = resourceManager.getString(Message.strings[0]);

        showReasonMessage(parentComponent, title, message + Message.strings[1] + installString
                + Message.strings[2] + version);

    }

    public static void showReasonMessage(final Component parentComponent, final String title,
                            final String message) {

        final Runnable runnable = new ReasonMessageRunnable(message, parentComponent, title);

        if (SwingUtilities.isEventDispatchThread()) {
            // Runs inline on the event thread; with forceInvokeFlag at zero this is the only run.
            runnable.run();

            if (forceInvokeFlag == 0) {
                return;
            }
        }

        try {

            // Reached off the event thread, or after the inline run when forceInvokeFlag is
            // non-zero.
            SwingUtilities.invokeAndWait(runnable);

        } catch (Exception ex) {
            // Failures are logged with the exception and then swallowed, so the caller gets no
            // sign that no dialog appeared.
            Trace.logError(Message.strings[13], Message.strings[14], ex);
        }

    }

    public static int showReasonMessage(final Component parentComponent, final String title,
                                        final String message,
            final int optionType, final int messageType, final boolean bWrapText) {

        // The runnable stores the choice in chosenOption, which is read back after it has run.
        final ReasonMessageResultRunnable runnable = new ReasonMessageResultRunnable(optionType, bWrapText, message,
                messageType, parentComponent, title);

        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();

            if (forceInvokeFlag == 0) {
                return runnable.chosenOption;
            }
        }

        try {

            SwingUtilities.invokeAndWait(runnable);

        } catch (Exception ex) {
            Trace.logError(Message.strings[12], Message.strings[11], ex);
            // Returns -1, the runnable's no-choice value, so a failed hand-off looks the same to
            // callers as a dialog closed without a choice.
            return -1;
        }

        return runnable.chosenOption;

    }

    public static void main(String[] args) {

        try {

            final JFrame frame = new JFrame();

            // Two buttons sit side by side in a one-row GridLayout, each wired to a listener built
            // on the frame.
            final JButton ReasonMessageButton = new JButton(strings[3]);

            ReasonMessageButton.addActionListener(new ReasonMessageListener(frame));

            final JButton MessageButton = new JButton(strings[4]);

            MessageButton.addActionListener(new MessageListener(frame));

            frame.getContentPane().setLayout(new GridLayout(1, 0));

            frame.getContentPane().add(ReasonMessageButton);

            frame.getContentPane().add(MessageButton);

            frame.setVisible(true);
        } catch (Exception ex) {

        }

    }

    // First step of decoding a string constant that was scrambled at build time.
    private static char[] prepare(String s) {
        // For a one-character input, flips bits of that character; longer inputs pass through
        // unchanged.
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x29;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // XORs each character with one of five keys chosen by index modulo 5, then interns the
        // result.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:  key = 61; break;
                case 1:  key = 62; break;
                case 2:  key = 63; break;
                case 3:  key = 101; break;
                default: key = 41; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
