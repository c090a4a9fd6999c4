/*
 * Static helpers that show modal message dialogs on the Swing event thread, whichever thread calls
 * them. show runs the dialog directly on the event thread and otherwise hands it over with
 * invokeAndWait, logging any failure through Trace; invokeLater queues it without waiting. The
 * reason variants put the text in a JWrappingLabel inside a JOptionPane dialog. The int variant
 * reports the pressed button both as its return value and in the static m_nRvalue. main builds a
 * small frame that calls both reason forms.
 */
package com.valtarex.lib.gui.dialogs;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.gui.components.JWrappingLabel;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class Message
{
    public final static String      CNAME                 = "Message";
    static ResourceManager          res                   = ResourceManager.getManager("com.valtarex.lib.util.Res");
    /**
     * Column count given to the wrapping label, which sets the width at which text wraps.
     */
    public final static int         DEFAULT_COLUMN_COUNT  = 35;
    /**
     * Result of the latest option-returning showReasonMessage, shared by all callers and written
     * on the event thread.
     */
    public static      int          m_nRvalue             = -1;

    public static void show(Component parent, String szMessage)
    {

        show(parent, szMessage, null);

    }

    /**
     * Blocks the caller in both branches until the dialog is dismissed.
     */
    public static void show(Component parent, String szMessage, Component focusComponent)
    {
        if (SwingUtilities.isEventDispatchThread()) {

            //we're in the event dispatch thread, so message can be displayed directly
            JOptionPaneFixedSize.showMessageDialog(parent, szMessage);
            // The message dialog is modal, so focus is requested only after it closes.
            if (focusComponent != null) {
                focusComponent.requestFocus();
            }
        } else {
            //we're not in the event dispatch thread, this probably means we're showing a
            //message from a non-UI thread, so use invokeAndWait() to run code in the event
            //dispatch thread
            try {
                final Component parentFinal = parent;
                final String    szMessageFinal = szMessage;
                final Component focusFinal = focusComponent;
                // Waits for the dialog to close; an interrupt or a failure inside the task is
                // logged and not rethrown.
                SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            JOptionPaneFixedSize.showMessageDialog(parentFinal, szMessageFinal);
                            if (focusFinal != null) {
                                focusFinal.requestFocus();
                            }
                        }
                    });
            } catch (Exception ex) {
                Trace.logError(CNAME, "Error displaying message ");
                Trace.logError(CNAME, "  Message=" + szMessage);
                Trace.logError(CNAME, "  Exception=" + ex.getMessage());
            }
        }

    }



    public static void invokeLater(Component parent, String szMessage)
    {
        invokeLater(parent, szMessage, null);
    }

    public static void invokeLater(Component parent, String szMessage, Component focusComponent)
    {
        //unlike show(), invokeAndWait() won't be used to show the dialog since it blocks
        //the calling thread until the dialog is dismissed.  Use invokeLater() for a
        //non-blocking call.
        final Component parentFinal = parent;
        final String    szMessageFinal = szMessage;
        final Component focusFinal = focusComponent;
        // The method returns at once; focus moves only when the queued dialog is later dismissed.
        Runnable r = new Runnable() {
                public void run() {
                    JOptionPaneFixedSize.showMessageDialog(parentFinal, szMessageFinal);
                    if (focusFinal != null) {
                        focusFinal.requestFocus();
                    }
                }
            };
        SwingUtilities.invokeLater(r);
    }

    /**
     * Appends a localized reason label and the reason after a blank line: message "Unable to
     * delete." with reason "Locked" becomes "Unable to delete.\n\n<label>: Locked".
     */
    public static void show(Component parent, String szTitle, String szMessage, String szReasonText)
    {
        String szReason = res.getString("Message_Reason");
        String szNewMessage = szMessage + "\n\n" + szReason + ": " + szReasonText;
        showReasonMessage(parent, szTitle, szNewMessage);
    }

    /**
     * The dialog comes up over the window that holds the parent, any component or null. Blocks
     * until the dialog closes.
     */
    public static void showReasonMessage(Component parent, String szTitle, String szMessage)
    {

        final String fszMessage = szMessage;
        final String fszTitle   = szTitle;
        final Component fcParent = parent;

        // The same Runnable runs inline on the event thread, or through invokeAndWait from other
        // threads.
        Runnable r = new Runnable()
        {
            public void run()
            {
                JPanel panel = new JPanel();
                JOptionPane pane = new JOptionPane();
                panel.setLayout(new GridBagLayout());
                JWrappingLabel jwlReasonText = new JWrappingLabel(fszMessage);
                jwlReasonText.setColumns(DEFAULT_COLUMN_COUNT);
                panel.add(jwlReasonText, new GridBagConstraints(0, 0, 1, 1, 1, 1,
                                                                GridBagConstraints.NORTHWEST,
                                                                GridBagConstraints.BOTH,
                                                                new Insets(10, 10, 10, 10), 0, 0));
                pane.setMessageType(JOptionPane.INFORMATION_MESSAGE);
                pane.setMessage(panel);
                Dialog d;
                // A Dialog parent uses the Dialog overload; for any other component or null,
                // createDialog looks for the owning window itself.
                if (fcParent instanceof Dialog) {
                    d = pane.createDialog((Dialog)fcParent, fszTitle);
                } else {
                    d = pane.createDialog(fcParent, fszTitle);
                }
                // Layout and pack come before showing, so the dialog is sized to the wrapped text.
                panel.doLayout();
                d.pack();
                // show() is modal and blocks until the dialog is closed; dispose then releases the
                // window.
                d.show();
                d.dispose();
            }
        };

        if (SwingUtilities.isEventDispatchThread())
            r.run();
        else
        {
            try
            {
                SwingUtilities.invokeAndWait(r);
            }
            catch (Exception ie)
            {
                Trace.logError(CNAME,"Excepion while in invokeAndWait", ie);
            }
        }

    }

    /**
     * Returns the chosen option constant, or CLOSED_OPTION when the dialog was closed without a
     * button or invokeAndWait failed. bWrap only decides whether the label gets the fixed column
     * count.
     */
    public static int showReasonMessage(Component parent, String szTitle, String szMessage, int nOptionType, int nMessageType, boolean bWrap)
    {

        final String fszMessage = szMessage;
        final String fszTitle   = szTitle;
        final Component fcParent = parent;
        final int fnOptionType = nOptionType;
        final int fnMessageType = nMessageType;
        final boolean fbWrap = bWrap;
        // A one-element array lets the Runnable pass its result back to this method.
        final int[] anResult = { JOptionPane.CLOSED_OPTION };

        Runnable r = new Runnable()
        {
            public void run()
            {
                JPanel panel = new JPanel();
                JOptionPane pane = new JOptionPane();
                pane.setOptionType(fnOptionType);
                panel.setLayout(new GridBagLayout());
                if (fbWrap)
                {
                	JWrappingLabel jwlReasonText = new JWrappingLabel(fszMessage);
                	jwlReasonText.setColumns(DEFAULT_COLUMN_COUNT);
                	panel.add(jwlReasonText,
                            new GridBagConstraints(0, 0, 1, 1, 1, 1,
                                                   GridBagConstraints.NORTHWEST,
                                                   GridBagConstraints.BOTH,
                                                   new Insets(10, 10, 10, 10), 0, 0));
                }
                else
                {
                	JWrappingLabel jwlReasonText = new JWrappingLabel(fszMessage);
                	panel.add(jwlReasonText,
                            new GridBagConstraints(0, 0, 1, 1, 1, 1,
                                                   GridBagConstraints.NORTHWEST,
                                                   GridBagConstraints.BOTH,
                                                   new Insets(10, 10, 10, 10), 0, 0));
                }
                pane.setMessageType(fnMessageType);
                pane.setMessage(panel);
                Dialog d;
                if (fcParent instanceof Dialog) {
                    d = pane.createDialog((Dialog)fcParent, fszTitle);
                } else {
                    d = pane.createDialog(fcParent, fszTitle);
                }
                panel.doLayout();
                d.pack();

                d.show();
                d.dispose();
                // getValue is null when the dialog is closed without choosing; a button gives an
                // Integer such as YES_OPTION. Any other value leaves the initial CLOSED_OPTION.
                Object selectedValue = pane.getValue();
                if (selectedValue == null)
                {
                	anResult[0] = JOptionPane.CLOSED_OPTION;
                }
                if (selectedValue instanceof Integer)
                {
                	anResult[0] = ((Integer)selectedValue).intValue();
                }
                m_nRvalue = anResult[0];
            }
        };

        // Running inline on the event thread avoids invokeAndWait, which cannot be called from
        // that thread.
        if (SwingUtilities.isEventDispatchThread())
            r.run();
        else
        {
            try
            {
                SwingUtilities.invokeAndWait(r);
            }
            catch (Exception ie)
            {
                Trace.logError("StartSSH2","Excepion while in invokeAndWait", ie);
                return JOptionPane.CLOSED_OPTION;
            }
        }
        // After invokeAndWait returns, anResult holds what the Runnable wrote.
        return anResult[0];
    }

    /**
     * Demo frame with one button for each reason-dialog form; any exception during setup is
     * swallowed.
     */
    public static void main (String[] args)
    {
        try {
            final JFrame f = new JFrame();
            JButton b = new JButton("Don't push too hard.");
            b.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    String title = "Message";
                    String message = "Unable to delete user \"jdoe\".  The delete request for this user will be removed from list of operations to perform.  Please try again.";
                    Message.showReasonMessage(f, title, message);
                }
            });
            JButton b2 = new JButton("Show reason and message.");
            b2.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    String title = "Message";
                    String message = "Unable to delete user \"jdoe\".";
                    String reason = "I don't want to.  You can't make me!  Are we there yet?  I am hungry.  I need to go to the bathroom.  Dad, Sam touched me!  This is a long message to test the wrapping label in this dialog.  In case you could not tell, it is summer and we are getting ready to go on a road trip.";
                    Message.show(f, title, message, reason);
                }
            });
            f.getContentPane().setLayout(new GridLayout(1,0));
            f.getContentPane().add(b);
            f.getContentPane().add(b2);
            f.pack();
            f.setVisible(true);
        } catch (Exception e) {
        }
    }

}
