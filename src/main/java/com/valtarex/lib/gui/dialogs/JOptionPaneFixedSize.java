/*
 * Replaces the static JOptionPane helpers with versions that take default titles from a
 * ResourceManager or from UIManager. Each shorter overload fills in a default and delegates to the
 * next longer one. Message and confirm dialogs end in JOptionPane.showOptionDialog, while input
 * dialogs end in a pane built here whose dialog is made non-resizable before it is shown.
 * showFailureMessage posts a MessageDialogRunnable to the event thread instead of blocking the
 * caller.
 */
package com.valtarex.lib.gui.dialogs;

import com.valtarex.lib.util.ResourceManager;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/****************************************************************
 * Class JOptionPaneFixedSize
 ****************************************************************/
public class JOptionPaneFixedSize extends JOptionPane
{
    /*--Class Attributes----------------------------------------------------------*/

    public static final String CNAME =
        decodeString(toXoredChars(""));

    /*--Encoded Strings----------------------------------------------------------*/

    private final static String[] strings =
        {
            decodeString(toXoredChars("")),
            decodeString(toXoredChars("")),
            decodeString(toXoredChars("")),
            decodeString(toXoredChars("")),
            decodeString(toXoredChars("")),
        };

    /*--Resource Manager---------------------------------------------------------*/

    static ResourceManager res =
        ResourceManager.getManager(decodeString(toXoredChars("")));

    /*--Other Method Methods-----------------------------------------------------*/

    public JDialog createDialog(Component parentComponent, String title)
    {
        // Any createDialog call on an instance of this class yields a dialog that cannot be
        // resized.
        JDialog dialog = super.createDialog(parentComponent, title);
        dialog.setResizable(false);

        return dialog;
    }
    
    public static void showMessageDialog(Component parentComponent, Object message)
    {
        // Defaults to an information message whose title comes from the resource manager.
        showMessageDialog(
            parentComponent,
            message,
            res.getString(strings[0]),
            INFORMATION_MESSAGE);
    }

    public static void showMessageDialog(
        Component parentComponent,
        Object message,
        String title,
        int messageType)
    {
        showMessageDialog(parentComponent, message, title, messageType, null);
    }

    public static void showMessageDialog(
        Component parentComponent,
        Object message,
        String title,
        int messageType,
        Icon icon)
    {
        // DEFAULT_OPTION with no custom options gives the look and feel's single default button;
        // the returned choice is discarded.
        showOptionDialog(
            parentComponent,
            message,
            title,
            JOptionPane.DEFAULT_OPTION,
            messageType, icon, null, null);
    }

    public static String showInputDialog(Object message)
    {
        return showInputDialog(null, message);
    }

    public static String showInputDialog(
        Component parentComponent,
        Object message)
    {
        return showInputDialog(
            parentComponent,
            message,
            res.getString(strings[1]),
            QUESTION_MESSAGE);
    }

    public static String showInputDialog(
        Component parentComponent,
        Object message,
        String title,
        int messageType)
    {
        // The cast holds because no selection values are passed, so the input value is the text
        // the user typed.
        return(String)showInputDialog(
            parentComponent,
            message,
            title,
            messageType,
            null, null, null);
    }

    public static Object showInputDialog(
        Component parentComponent,
        Object message,
        String title,
        int messageType,
        Icon icon,
        Object[] selectionValues,
        Object initialSelectionValue)
    {
        // The pane is built here, with OK_CANCEL_OPTION supplying the two buttons, so that its
        // dialog can be made non-resizable below.
        JOptionPane pane =
            new JOptionPane(
                  message,
                  messageType,
                  OK_CANCEL_OPTION,
                  icon,
                  null, null);

        pane.setWantsInput(true);
        pane.setSelectionValues(selectionValues);
        pane.setInitialSelectionValue(initialSelectionValue);

        JDialog dialog = pane.createDialog(parentComponent, title);
        dialog.setResizable(false);

        // The initial value gets focus before the modal show, which blocks until the dialog
        // closes; dispose then releases it.
        pane.selectInitialValue();
        dialog.show();
        dialog.dispose();

        Object value = pane.getInputValue();

        // UNINITIALIZED_VALUE means no input was committed, as on cancel or closing the window,
        // and is returned as null.
        if(value == UNINITIALIZED_VALUE)
            return null;
        return value;
    }

    public static int showConfirmDialog(
        Component parentComponent,
        Object message)
    {
        // The default title comes from UIManager with a key from the strings table, unlike the
        // other defaults, which use the resource manager.
        return showConfirmDialog(
            parentComponent,
            message,
            UIManager.getString(strings[4]),
            YES_NO_CANCEL_OPTION);
    }

    public static int showConfirmDialog(
        Component parentComponent,
        Object message,
        String title,
        int optionType)
    {
        return showConfirmDialog(
            parentComponent,
            message,
            title,
            optionType,
            QUESTION_MESSAGE);
    }

    public static int showConfirmDialog(
        Component parentComponent,
        Object message,
        String title,
        int optionType,
        int messageType)
    {
        return showConfirmDialog(
            parentComponent,
            message,
            title,
            optionType,
            messageType,
            null);
    }

    public static int showConfirmDialog(
        Component parentComponent,
        Object message,
        String title,
        int optionType,
        int messageType,
        Icon icon)
    {
        // Returns the index of the chosen button, or CLOSED_OPTION when the dialog is closed
        // without a choice.
        return showOptionDialog(
            parentComponent,
            message,
            title,
            optionType,
            messageType,
            icon,
            null,
            null);
    }

    public static void showFailureMessage(String text)
    {
        // Returns at once; the runnable runs later on the event dispatch thread.
        SwingUtilities.invokeLater(new MessageDialogRunnable(text));
    }

    /*--Static---------------------------------------------------------------*/
    
    /** Shows a sample failure message after a delay.
     */
    public static void main(String[] args)
    {
        try
        {
            System.out.println(strings[3]);
            // Waits 10000 ms, ten seconds, before queueing the message.
            Thread.sleep(10000);
            JOptionPaneFixedSize.showFailureMessage(strings[2]);
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
        }
    }
    
    /*--Encoding and decoding of resources----------------------------------*/
    /**
     * decoding of the strings used by this class
     */
    private static char[] toXoredChars(String theString)
    {
        char[] ret = theString.toCharArray();
        
        // Only a one-character string gets the extra XOR of its lone character before decodeString
        // runs.
        if (ret.length == 1)
            ret[0] ^= (byte)'[';
        
        return ret;
    }
    private static String decodeString(char[] charsToDecode)
    {
        for (int i = 0, len = charsToDecode.length; i < len; ++i)
        {
            // Same scheme with a five-character key repeating by i mod 5; for i = 6 the second key
            // character applies.
            charsToDecode[i] = (char) (charsToDecode[i] ^  (i % 5 == 0 ? ' ' : (i % 5 == 1 ? 0x06 : (i % 5 == 2 ? 'Y' : (i % 5 == 3 ? 'l' : '[')))));
        }
        
        // Interned so equal results share one instance.
        return new String(charsToDecode).intern();
    }    
}
