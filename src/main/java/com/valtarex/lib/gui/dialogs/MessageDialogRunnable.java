/*
 * Shows a non-resizable information dialog with no owner, titled from JOptionPaneFixedSize's
 * resources under a decoded key. It raises the dialog to the front when it opens and waits for it
 * to close before disposing it.
 */
package com.valtarex.lib.gui.dialogs;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

final class MessageDialogRunnable implements Runnable {

    final String message;
    
    MessageDialogRunnable(final String message) {
        this.message = message;
    }
    
    public void run() {
        // Argument 1 is JOptionPane.INFORMATION_MESSAGE and -1 is DEFAULT_OPTION, giving a single
        // OK button; the null parent gives the dialog no owner.
        final JDialog dialog = (new JOptionPane(message, 1, -1)).createDialog(null, JOptionPaneFixedSize.res
                .getString(titleKey));
        dialog.setResizable(false);               
        // With no owner, the dialog is brought to the front by the listener once it opens.
        dialog.addWindowListener(new DialogFrontListener(this, dialog));

        // Modal, so show blocks until the user dismisses the dialog.
        dialog.show();
        dialog.dispose();
    }
    
    private static final String titleKey = decode(prepare(""));

    // First step of decoding a string constant that was scrambled at build time.
    private static char[] prepare(String s) {
        // Flips bits of the only character of a one-character input; other lengths pass through
        // unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3f;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // XORs each character with one of five keys chosen by index modulo 5, then interns the
        // result.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:  key = 104; break;
                case 1:  key = 86; break;
                case 2:  key = 66; break;
                case 3:  key = 62; break;
                default: key = 63; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
