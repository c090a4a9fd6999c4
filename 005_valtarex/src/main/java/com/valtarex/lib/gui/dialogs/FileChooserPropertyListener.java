/*
 * Keeps the owning dialog's state in step with property changes on its file chooser. A filter
 * change records either the filter's extension or an all-files choice, flags the filter as changed
 * and refreshes the chooser UI. A change to a second property copies the chooser's current
 * selection into the dialog. The two property names come from the class's decoded constant table,
 * and Message.forceInvokeFlag changes which branches run.
 */
package com.valtarex.lib.gui.dialogs;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JFileChooser;

class FileChooserPropertyListener implements PropertyChangeListener {

    final JFileChooserDialog dialog;

    FileChooserPropertyListener(JFileChooserDialog _dialog) {
        this.dialog = _dialog;
    } // FileChooserPropertyListener

    public void propertyChange(PropertyChangeEvent e) {

        // The flag is read once per event, so the whole call follows a single value even if
        // Message.forceInvokeFlag changes meanwhile.
        int builder_quiet_ = Message.forceInvokeFlag;

        final String property = e.getPropertyName();
        final JFileChooser jfc = (JFileChooser) e.getSource();

        if (property.equals(strings[0])) {

            // Only an ExtensionFileFilter supplies an extension; any other new value, including
            // null, counts as all files.
            if (e.getNewValue() instanceof ExtensionFileFilter) {
                JFileChooserDialog.setAllFilesSelected(dialog, false);

                final ExtensionFileFilter eff = (ExtensionFileFilter) e.getNewValue();
                JFileChooserDialog.setSelectedFileExtension(dialog, eff.getExtension());
                if (builder_quiet_ != 0) {
                    JFileChooserDialog.setAllFilesSelected(dialog, true);
                }
            } else {
                JFileChooserDialog.setAllFilesSelected(dialog, true);
            }

            JFileChooserDialog.setFilterChanged(dialog, true);
            JFileChooserDialog.updateChooserUi(dialog, jfc);
            // With the flag at zero, a filter change ends handling here; a non-zero flag also lets
            // the same event be tested against the second property.
            if (builder_quiet_ == 0) {
                return;
            }
        }

        if (property.equals(strings[1])) {

            // The file is read from the chooser itself rather than from the event's new value.
            JFileChooserDialog.setSelectedFileField(dialog, jfc.getSelectedFile());
            if (JFileChooserDialog.getSelectedFileField(dialog) != null) {
                if (JFileChooserDialog.getSelectedFileField(dialog).isDirectory()) {
                }
            }
        }

    } // propertyChange

    /**
     * Property names matched in propertyChange: index 0 drives the filter branch and index 1 the
     * selection branch.
     */
    private static final String strings[]       = { decode(prepare("")),
            decode(prepare("")) };

    // First step of decoding a string constant that was scrambled at build time.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x23;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // Each character is XORed with one of five keys picked by its index modulo 5, so index 7
        // uses the key for case 2. The result is interned, so equal constants share one String.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:  key = 26; break;
                case 1:  key = 57; break;
                case 2:  key = 83; break;
                case 3:  key = 8; break;
                default: key = 35; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
