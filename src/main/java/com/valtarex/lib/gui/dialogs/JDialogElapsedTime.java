package com.valtarex.lib.gui.dialogs;

import com.valtarex.lib.util.ResourceManager;
import com.valtarex.lib.util.ThreadContinuous;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * A dialog box that displays the elapsed time since the start of some operation. The displayed message is configurable for a more
 * direct message to the user about the operation.
 * 
 */
public class JDialogElapsedTime extends JDialogCentered implements ActionListener
{
    /**
     * Card name of the status-label panel. setMessage() always switches back to this card.
     */
    public static final String DEFAULT_PANEL = "DEFAULT_PANEL";
    
    public static final String CNAME = "JDialogElapsedTime";
    static ResourceManager res = ResourceManager.getManager("com.valtarex.lib.gui.dialogs.Res");

    JPanel panelControls = new JPanel();

    JLabel jLabelStatus = new JLabel();
    JLabel jLabelElapsedTime = new JLabel();
    JButton jButtonCancel = new JButton();

    GridBagLayout gridBagLayout1 = new GridBagLayout();

    Component componentFill;
    private static String ENTER_KEY = "Enter Key";

    /**
     * Set only after jbInit() succeeds. disableParent() and reEnableParent() need it to be
     * non-null.
     */
    private Frame m_frameParent = null;
    /**
     * Set by the Cancel button, window closing, Escape and Enter; cleared only by the constructor
     * and checkCancelButton().
     */
    private volatile boolean m_bCancel = false;
    /**
     * Records a disableParent() call, so reEnableParent() only re-enables a frame that this dialog
     * disabled.
     */
    private boolean m_bParentDisabled = false;

    /**
     * Non-null while shown through setVisible(true). Hiding stops and drops it, so the next show
     * counts again from zero.
     */
    ThreadTimeElapsed m_threadTimeElapsed = null;
    
    /**
     * ActionListeners notified on cancel, in the order they were added.
     */
    protected Vector m_vListenerList = new Vector();
    protected JPanel m_cardLayoutPanel = new JPanel();
    protected CardLayout m_cardLayout = new CardLayout();
    protected JPanel m_defaultMessagePanel = new JPanel();
    GridBagLayout gridBagLayout2 = new GridBagLayout();
    
    /**
     * Creates a new elapsed time dialog box. One instance of this dialog box should be created and setVisible(true) should be
     * called before execution continues. After the setVisible(false) command, then setVisible(true) can be called to restart the
     * timer. At any one time, only one timer should be running with this dialog box.
     * 
     * @param frameParent
     *            the frame parent of this dialog.
     * @param szTitle
     *            the title of the dialog.
     * @param szMsg
     *            the status message to display.
     */
    public JDialogElapsedTime(Frame frameParent, String szTitle, String szMsg)
    {
        // Non-modal, so setVisible(true) returns and the caller keeps working while polling
        // checkCancelButton().
        super(frameParent, szTitle, false);
        try
        {
            jbInit();
            setMessage(szMsg);
            jLabelElapsedTime.setText(res.getString("JDialogElapsedTime_Please_wait_"));
            pack();

            m_frameParent = frameParent;
            setTitle(szTitle);
            m_bCancel = false;
            jButtonCancel.requestFocus();
            // This is this class's own private method, not the superclass one. It adds Enter on
            // top of the Escape binding made in the superclass constructor.
            activateKeyboardControl();
        }
        catch (Exception ex)
        {
            // Construction errors are only printed, so the dialog may be left partly built.
            ex.printStackTrace();
        }
    }

    /**
     * Creates a new elapsed time dialog box. One instance of this dialog box should be created and setVisible(true) should be
     * called before execution continues. After the setVisible(false) command, then setVisible(true) can be called to restart the
     * timer. At any one time, only one timer should be running with this dialog box.
     * 
     * @param frameParent
     *            the frame parent of this dialog.
     * @param szTitle
     *            the title of the dialog.
     */
    public JDialogElapsedTime(Frame frameParent, String szTitle)
    {
        this(frameParent, szTitle, "");
    }

    void jbInit() throws Exception
    {
        // Create the card layout panel
        m_cardLayoutPanel.setLayout(m_cardLayout);
        
        // Create the default message panel
        m_defaultMessagePanel.setLayout(gridBagLayout2);
        
        // The strut sits in row 2 with ipadx 250 and ipady 25, about 8 + 250 = 258 pixels wide and
        // 25 tall, which sets the dialog's minimum width.
        componentFill = Box.createHorizontalStrut(8);
        jLabelStatus.setText(res.getString("JDialogElapsedTime_Connecting_to_remote"));
        jLabelElapsedTime.setText(res.getString("JDialogElapsedTime_Please_wait_"));
        panelControls.setLayout(gridBagLayout1);
        jButtonCancel.setText(res.getString("JDialogElapsedTime_Cancel"));
        jButtonCancel.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jButtonCancel_actionPerformed(e);
            }
        });
        this.setResizable(false);
        
        // Add the card layout panel
        panelControls.add(m_cardLayoutPanel, new GridBagConstraints(0, 0, 1, 1, 0.5, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(12, 12, 0, 11), 0, 0));
        
        // Add the status label
        m_defaultMessagePanel.add(jLabelStatus, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        
        // Add the default message panel to the card layout panel
        m_cardLayoutPanel.add(m_defaultMessagePanel, DEFAULT_PANEL);
        
        // Grid rows: 0 is the message cards, 1 the elapsed time, 2 the spacer strut, 3 the Cancel
        // button.
        panelControls.add(jLabelElapsedTime, new GridBagConstraints(0, 1, 1, 1, 0.5, 0.0, GridBagConstraints.NORTH,
                GridBagConstraints.NONE, new Insets(12, 12, 0, 11), 0, 0));
        panelControls.add(jButtonCancel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(12, 12, 11, 11), 0, 0));
        panelControls.add(componentFill, new GridBagConstraints(0, 2, 1, 1, 0.5, 0.5, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 250, 25));
        
        getContentPane().add(panelControls, BorderLayout.CENTER);
        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                m_bCancel = true;
                setVisible(false);
                // Listeners receive a null event here and from doEscape(), so they must not
                // dereference it.
                fireCancelButtonPressed(null);
            }
        });
    }

    /**
     * Adds a new message panel to the <code>CardLayout</code> associated with this dialog.  A simple text label is constructed
     * with the specified text. The message can then be shown using <code>showMessageForKey</code>
     * @param key
     * @param szMessages
     */
    public void addMessage(String key, String szMessages)
    {
        GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        JLabel label = new JLabel(szMessages);
        panel.add(label, gbc);
        m_cardLayoutPanel.add(panel, key);
    }

    /**
     * Sets the text status message on the progress dialog.
     * @param szMessage
     */
    public void setMessage(String szMessage)
    {
        jLabelStatus.setText(szMessage);
        // Any card chosen earlier with showMessageForKey() is replaced by the default status card.
        m_cardLayout.show(m_cardLayoutPanel, DEFAULT_PANEL);
    }
    
    public void showMessageForKey(String key)
    {
        // CardLayout does nothing for a key that addMessage() never registered.
        m_cardLayout.show(m_cardLayoutPanel, key);
    }

    public void actionPerformed(ActionEvent e)
    {
        String szActionCommand;

        szActionCommand = e.getActionCommand();
        // Enter and Escape both only signal cancel. Overriding actionPerformed bypasses the
        // superclass hide-and-dispose, so the dialog stays open.
        if (szActionCommand.equals(ENTER_KEY))
        {
            doEscape();
        }
        if (szActionCommand.equals(ESCAPE_KEY))
        {
            doEscape();
        }
    }

    /**
     * Starts the elapsed time counter when shown and stops it when hidden.
     */
    public void setVisible(boolean bShow)
    {
        if (bShow)
        {
            // The null check keeps a second counter thread from starting when the dialog is shown
            // again while already visible.
            if (m_threadTimeElapsed == null)
            {
                m_threadTimeElapsed = new ThreadTimeElapsed();
                m_threadTimeElapsed.start();
            }
        }
        else
        {
            if (m_threadTimeElapsed != null)
            {
                m_threadTimeElapsed.stopThread();
                m_threadTimeElapsed = null;
            }
        }

        super.setVisible(bShow);
    }

    /**
     * This method determine if the cancel button has been pressed, and resets the internal cancel flag.
     */
    public boolean checkCancelButton()
    {
        // Read-and-clear: each cancel is reported once, and later calls return false until cancel
        // is triggered again.
        boolean bResult = m_bCancel;
        m_bCancel = false;
        return bResult;
    }

    /**
     * Determines if the cancel button is enabled or not.
     */
    public boolean isEnableCancelButton()
    {
        return jButtonCancel.isEnabled();
    }

    /**
     * Enables or disables the cancel button.
     */
    public void setEnableCancelButton(boolean bIsEnabled)
    {
        jButtonCancel.setEnabled(bIsEnabled);
    }

    void jButtonCancel_actionPerformed(ActionEvent e)
    {
        m_bCancel = true;
        fireCancelButtonPressed(e);
    }

    /**
     * Called when the escape or enter key is pressed. Marks the operation as canceled and notifies the listeners.
     * 
     * @return always false.
     */
    public boolean doEscape()
    {
        // This class's actionPerformed ignores the return value.
        m_bCancel = true;
        fireCancelButtonPressed(null);
        return false;
    }

    private void activateKeyboardControl()
    {
        // Register the enter key as an alternate cancel action
        getRootPane().registerKeyboardAction(this, ENTER_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), // no modifiers
                JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    /**
     * Sets the text of the cancel button.
     * @param buttonText the button text to set.
     */
    public void setCancelButtonText(String buttonText)
    {
        jButtonCancel.setText(buttonText);
    }

    /**
     * Disables the frame parent associated with this dialog.  NOTE: The parent is not re-enabled automatically;
     * call reEnableParent() to enable it again.
     */
    public void disableParent()
    {
        // Requires a non-null frame parent. The frame stays disabled until reEnableParent() is
        // called.
        m_frameParent.setEnabled(false);
        m_bParentDisabled = true;
    }

    /**
     * Re-enables the frame parent associated with this dialog if disableParent() method was used earlier. 
     */   
    public void reEnableParent()
    {
        // Does nothing without an earlier disableParent(), so repeated calls are harmless.
        if(m_bParentDisabled)
        {
            m_frameParent.setEnabled(true);
            m_bParentDisabled = false;
        }
    }

    /**
     * The ThreadTimeElapsed class is used to update the elapsed time after one second.
     * 
     * @see java.lang.Thread
     */
    class ThreadTimeElapsed extends ThreadContinuous
    {
        int m_nSecondsElapsed = 0;

        /**
         * Creates a new ThreadTimeElapsed.
         */
        ThreadTimeElapsed()
        {
            super("Elapsed Time Dialog Counter", 1000);
            m_nSecondsElapsed = 0;
        }

        protected void performTask()
        {
            // The count of this run, taken before the increment below.
            final int nSecondsElapsed = m_nSecondsElapsed;
            // Do the update in the Swing thread. Since this does it in the background, we
            // also don't care if the command doesn't execute before we do the next sleep.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        // Update the seconds elapsed.
                        if (nSecondsElapsed == 0)
                        {
                            // A count of 0 shows the wait text. Later runs show the count, so the
                            // third run shows 2.
                            jLabelElapsedTime.setText(res.getString("JDialogElapsedTime_Please_wait_"));
                        }
                        else
                        {
                            String szSeconds = Integer.toString(nSecondsElapsed);
                            Object[] aoSeconds = {szSeconds};
                            // The count is passed as a String so MessageFormat does not apply
                            // locale grouping: 1500 shows as "1500", not "1,500".
                            String szMsg = MessageFormat.format(res.getString("JDialogElapsedTime_0_seconds_elapsed"), aoSeconds);
                            jLabelElapsedTime.setText(szMsg);
                        }
                    }
                    catch (Exception e)
                    {
                        // Ignore exceptions
                    }
                }
            });

            // Increment the number of seconds elapsed.
            m_nSecondsElapsed++;
        }
    }

    /**
     * Adds a listener to the listeners for this class.
     * 
     * @param listener
     *            the listener to add.
     */
    public void addListener(ActionListener listener)
    {
        m_vListenerList.addElement(listener);
    }

    /**
     * Removes a listener from the listeners for this class.
     * 
     * @param listener
     *            the listener to remove.
     */
    public void removeListener(ActionListener listener)
    {
        m_vListenerList.removeElement(listener);
    }

    /**
     * Fires an action that the cancel button was pressed.
     * 
     * @param ae
     *            the source event.
     */
    protected void fireCancelButtonPressed(ActionEvent ae)
    {
        // Listeners run on the caller's thread; one that throws stops the rest from being
        // notified.
        for (int n = 0; n < m_vListenerList.size(); n++)
        {
            ((ActionListener) m_vListenerList.elementAt(n)).actionPerformed(ae);
        }
    }

}
