package com.valtarex.lib.gui.dialogs;

import com.valtarex.lib.util.ResourceManager;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Simple dialog box class to show the processing status of a lengthy operation
 * Cancel button allows the process to be stopped.
 */

public class JDialogElapsedTime extends JDialogCentered implements ActionListener
{
    public static final String DEFAULT_PANEL = decodeStrings(toXorChars(""));
    public static final String CNAME = decodeStrings(toXorChars(""));
    
    static ResourceManager res;
    JPanel panelControls = new JPanel();
    JLabel jLabelStatus = new JLabel();

    JLabel jLabelElapsedTime = new JLabel();
    JButton jButtonCancel = new JButton();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    Component componentFill;
    private static String ENTER_KEY = decodeStrings(toXorChars(""));

    private Frame m_frameParent = null;
    private volatile boolean m_bCancel = false;
    private boolean m_bParentDisabled = false;
    ElapsedTimeThread m_threadTimeElapsed = null;

    //Listeners of cancel button
    protected Vector m_vListenerList = new Vector();
    //this panel is used for the status message group when handling multiple messages
    protected JPanel m_cardLayoutPanel = new JPanel();
    //this layout is used for the status message group when handling multiple messages
    protected CardLayout m_cardLayout = new CardLayout();
    //this panel is the default status message panel which contains the tradtional status message
    protected JPanel m_defaultMessagePanel = new JPanel();
    GridBagLayout gridBagLayout2 = new GridBagLayout();
    
    private static final String[] strings = {
        decodeStrings(toXorChars("")),
        decodeStrings(toXorChars("")),
        decodeStrings(toXorChars("")),
        decodeStrings(toXorChars("")),
        decodeStrings(toXorChars("")),
        decodeStrings(toXorChars("")),
        decodeStrings(toXorChars("")),
    };

    static {
        res = ResourceManager.getManager(decodeStrings(toXorChars("")));
    }

    //*****************************************************************************
    //Description: Constructor with parent frame, title text and status text
    //*****************************************************************************
    public JDialogElapsedTime(Frame frameParent, String sTitle, String sStatus)
    {
        super(frameParent, sTitle, false);

        try
        {
            //configure this Dialog Box
            initComponents();
            //set the status text
            setMessage(sStatus);
            //initialize the text of the elapsed time label
            jLabelElapsedTime.setText(res.getString(strings[1]));
            //size to the desired size
            pack();

            //we need this frame for disabling/reenabling purposes
            m_frameParent = frameParent;

            //set the title
            setTitle(sTitle);

            //reset cancel flag
            m_bCancel = false;

            //set the focus to the cancel button
            jButtonCancel.requestFocus();

            //set listener for the enter key
            registerEnterKey ();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    //*****************************************************************************
    //Description: Constructor with parent frame, title text without status text
    //*****************************************************************************
    public JDialogElapsedTime(Frame frameParent, String sTitle)
    {
        this(frameParent, sTitle, "");
    }

    //************************************************************************
    //Dialog initialization
    //************************************************************************
    void initComponents() throws Exception
    {
        int aOld = Message.sharedFlag;
        try
        {
            //configure cardlayout panel and maj layout
            m_cardLayoutPanel.setLayout(m_cardLayout);
            m_defaultMessagePanel.setLayout(gridBagLayout2);

            //this component is used as a box filler
            componentFill = Box.createHorizontalStrut(8);

            jLabelStatus.setText(res.getString(strings[5]));
            jLabelElapsedTime.setText(res.getString(strings[2]));
            panelControls.setLayout(gridBagLayout1);
            jButtonCancel.setText(res.getString(strings[3]));
            jButtonCancel.addActionListener(new ElapsedTimeActionListener(this));

            //should not be changed by control manager
            setResizable(false);

            //add MAJ panel to contentpane of dialog
            panelControls.add(m_cardLayoutPanel, new GridBagConstraints(0, 0, 1, 1, .5, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(12, 12, 0, 11), 0, 0));

            //default message panel
            m_defaultMessagePanel.add(jLabelStatus, new GridBagConstraints(0, 0, 1, 1, 1, 0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            //first card message
            m_cardLayoutPanel.add(m_defaultMessagePanel, strings[4]);
            //add other components maj status label

            panelControls.add(jLabelElapsedTime, new GridBagConstraints(0, 1, 1, 1, 0.5, 0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(12, 12, 0, 11), 0, 0));
            //Maj cancel button
            panelControls.add(jButtonCancel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(12, 12, 11, 11), 0, 0));
            //filler to allow progress bar to look centered within its parent
            panelControls.add(componentFill, new GridBagConstraints(0, 2, 1, 1, 0.5, 0.5, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 250, 25));
            //add panelControls to contentpane
            getContentPane().add(panelControls, strings[6]);

            //set default close
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);

            addWindowListener(new ElapsedTimeCloseListener(this));

            if (JDialogCentered.sharedFlag != 0)
                Message.sharedFlag = aOld + 1;
        }
        catch (Exception ex)
        {
            throw ex;
        }
    }

    //*****************************************************************************
    //Description: Add a new component in the card layout side of the dialog
    //*****************************************************************************
    public void addMessage(String sCardName, String sMessage)
    {
        //gbc for the panel containing the string
        GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, 
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);

        JPanel panelStatus = new JPanel();
        panelStatus.setLayout(new GridBagLayout());
        
        //add the label to the panel and move the panel to the card layout
        panelStatus.add(new JLabel(sMessage), gbc);
        m_cardLayoutPanel.add(panelStatus, sCardName);
    }

    //*****************************************************************************
    //Description: Set the status message
    //*****************************************************************************
    public void setMessage(String sStatus)
    {
        jLabelStatus.setText(sStatus);
        m_cardLayout.show(m_cardLayoutPanel, strings[0]);
    }

    //*****************************************************************************
    //Description: show the card layout selected by the parameter
    //*****************************************************************************
    public void showMessageForKey(String sKey)
    {
        m_cardLayout.show(m_cardLayoutPanel, sKey);
    }

    //*****************************************************************************
    //Description: Action listener for the Enter and Escape keys.
    //*****************************************************************************
    @Override
    public void actionPerformed(ActionEvent event)
    {
        String source = event.getActionCommand();

        if (source.equals(ENTER_KEY))
            doEscape();

        if (source.equals(ESCAPE_KEY))
        {
            //Escape acts same as pressing cancel button
            doEscape();
        }

    }

    //*****************************************************************************
    //Description: Set the visibility of the dialog box and starts or stops the
    //elapsed time thread
    //*****************************************************************************
    @Override
    public void setVisible(boolean bVisible)
    {
        if (bVisible)
        {
            //if the thread is already started, only show the dialog
            if (m_threadTimeElapsed != null)
            {
                super.setVisible(bVisible);
                return;
            }

            //Otherwise, create and start the elapsed time thread
            m_threadTimeElapsed = new ElapsedTimeThread(this);
            m_threadTimeElapsed.start ();

            if (Message.sharedFlag == 0)
            {
                super.setVisible(bVisible);
                return;
            }
        }
        if (m_threadTimeElapsed != null)
        {
            m_threadTimeElapsed.stopThread();
            m_threadTimeElapsed = null;
        }

        super.setVisible(bVisible);
    }

    /**
    *   Method handleCancel - This is handler for the cancel button.
    *   We do not close our dialog; instead user has to close it.
    *   This is so the program can deal with the closing one way or another.
    */
    void handleCancel(ActionEvent e)
    {
        m_bCancel = true;
        fireCancelButtonPressed(e);
    }

    /**
    *   Method doEscape
    *
    *   @return	boolean true if mechanism determines that dialog should be closed,
    *           but we let the dialog figure out if it wants to abort or not.
    *           So we always return false here.
    */
    @Override
    public boolean doEscape()
    {
        m_bCancel = true;
        fireCancelButtonPressed(null);
        return  false;
    }

    /**
    *   Method registerEnterKey - register the Enter key to work as a Cancel
    */
    private void registerEnterKey ()
    {
        getRootPane().registerKeyboardAction(this, ENTER_KEY,
        KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
        JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    //*****************************************************************************
    //Description: Check to see if cancel button was pushed
    //Return value: true if cancel button was pushed (cancel flag reseted after calling the method), false otherwise
    //*****************************************************************************
    public boolean checkCancelButton()
    {
        boolean bCancel = m_bCancel;

        //reset Flag
        m_bCancel = false;

        return bCancel;
    }

    //*****************************************************************************
    //Description: Allow/refuse cancel button
    //*****************************************************************************
    public void setEnableCancelButton(boolean bEnable)
    {
        jButtonCancel.setEnabled(bEnable);
    }

    //*****************************************************************************
    //Description: set the text of the cancel button
    //*****************************************************************************
    public void setCancelButtonText(String sText)
    {
        jButtonCancel.setText(sText);
    }

    //*****************************************************************************
    //Description: Get state of the cancel button
    //Return value: true if cancel is enabled otherwise false.
    //*****************************************************************************
    public boolean isEnableCancelButton()
    {
        return jButtonCancel.isEnabled();
    }

    //*****************************************************************************
    //Description: Should be called before a modal dialog box
    //*****************************************************************************
    public void disableParent()
    {
        m_frameParent.setEnabled(false);
        m_bParentDisabled = true;
    }

    //*****************************************************************************
    //Description: Reenable parent's frame
    //*****************************************************************************
    public void reEnableParent()
    {
        if (m_bParentDisabled)
        {
            m_frameParent.setEnabled(true);
            m_bParentDisabled = false;
        }
    }

    //*****************************************************************************
    //Description: add a listener to the cancel button
    //*****************************************************************************
    public void addListener(ActionListener listener)
    {
        m_vListenerList.addElement(listener);
    }

    //*****************************************************************************
    //Description: Remove a listener from the listener list
    //*****************************************************************************
    public void removeListener(ActionListener listener)
    {
        m_vListenerList.removeElement(listener);
    }

    //*****************************************************************************
    //Description: Fire cancel button pressed to all listener
    //@param evt is the event to fire.
    //*****************************************************************************
    protected void fireCancelButtonPressed(ActionEvent evt)
    {
        int aOld = Message.sharedFlag;
        for(int i = 0; i < m_vListenerList.size(); i++)
        {
            ((ActionListener)m_vListenerList.elementAt(i)).actionPerformed(evt);
            if (aOld != 0)
                break;
        }
    }
    
    static boolean setCancelFlag(final JDialogElapsedTime dlg, boolean bValue)
    {
        dlg.m_bCancel = bValue;
        return bValue;
    }
        
    private static char [] toXorChars(String s)
    {
        char [] chars = s.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 41;
        return chars;
    }
    
    private static String decodeStrings(char [] obfChars)
    {
        char [] clearText = obfChars;
        for (int i = 0, iLen = clearText.length; iLen > i; ++i)
        {
            clearText[i] ^= ((i % 5 == 0) ? 11 : 
            ((i % 5 == 1) ? 92 :
            ((i % 5 == 2) ? 102 :
            ((i % 5 == 3) ? 121 : 41))));
        }
        return new String(clearText).intern();
    }
}
