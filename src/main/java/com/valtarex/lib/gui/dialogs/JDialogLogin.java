package com.valtarex.lib.gui.dialogs;

import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.util.ResourceManager;
import com.valtarex.lib.util.UsernamePassword;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * A dialog box used for the logging into a remote server.
 * 
 */
public class JDialogLogin extends JDialogCentered
{
    public static final String CNAME = "JDialogLogin";
    static ResourceManager res = ResourceManager.getManager("com.valtarex.lib.gui.dialogs.Res");

    ImageIcon iiLogin = null;
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JPanel jPanel1 = new JPanel();
    JPanel jPanelButtons = new JPanel();
    GridBagLayout gridBagLayout2 = new GridBagLayout();
    JButton jButtonCancel = new JButton();
    JButton jButtonOK = new JButton();
    JLabel jLabelLoginIcon = new JLabel();
    JLabel jLabelUsername = new JLabel();
    JLabel jLabelPassword = new JLabel();
    JTextField jTextFieldUsername = new JTextField();
    JPasswordField jPasswordField = new JPasswordField();
    GridBagLayout gridBagLayout3 = new GridBagLayout();

    /**
     * Caller-owned credentials. jbInit() reads them to prefill the fields, and only OK overwrites
     * them.
     */
    private UsernamePassword m_upCredentials = null;
    /**
     * Only OK sets this; Cancel, Escape and window closing all leave it false.
     */
    private boolean m_bOkPressed = false;

    /**
     * Creates a new login dialog. After successfully calling <code>setVisible(true)</code> for the dialog, clicking the OK
     * button will store the entered username and password to the supplied <CODE>UsernamePassword</CODE> object. The values can be
     * retrieved using <CODE>getUsername()</CODE> and <CODE>getPassword()</CODE> on the <CODE>UsernamePassword</CODE> object.
     * 
     * @param frame
     *            the frame parent of this class.
     * @param szTitle
     *            the title of the dialog.
     * @param upCredentials
     *            the initial and resulting credentials.
     */
    public JDialogLogin(Frame frame, String szTitle, UsernamePassword upCredentials) throws ExceptionConstructorFailed
    {
        // Modal, so setVisible(true) blocks until the dialog is disposed. The caller then checks
        // wasOkPressed().
        super(frame, szTitle, true);
        // Assigned before jbInit(), which reads the initial username and password from it.
        m_upCredentials = upCredentials;

        try
        {
            jbInit();
            pack();
            // An interrupt during this sleep also ends in ExceptionConstructorFailed.
            Thread.sleep(100);
            jTextFieldUsername.requestFocus();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // The cause is printed but not attached to the thrown exception.
            throw new ExceptionConstructorFailed();
        }
    }

    /**
     * Creates a new login dialog. After successfully calling <code>setVisible(true)</code> for the dialog, clicking the OK
     * button will store the entered username and password to the supplied <CODE>UsernamePassword</CODE> object. The values can be
     * retrieved using <CODE>getUsername()</CODE> and <CODE>getPassword()</CODE> on the <CODE>UsernamePassword</CODE> object.
     * 
     * @param dParent
     *            the dialog parent of this class.
     * @param szTitle
     *            the title of the dialog.
     * @param upCredentials
     *            the initial and resulting credentials.
     */
    public JDialogLogin(Dialog dParent, String szTitle, UsernamePassword upCredentials) throws ExceptionConstructorFailed
    {
        super(dParent, szTitle, true);
        m_upCredentials = upCredentials;

        try
        {
            jbInit();
            pack();
            Thread.sleep(100);
            jTextFieldUsername.requestFocus();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            throw new ExceptionConstructorFailed();
        }
    }

    /**
     * Creates a login dialog with no parent and empty credentials.
     */
    private JDialogLogin() throws ExceptionConstructorFailed
    {
        // The Frame cast selects the Frame constructor, and blank credentials leave both fields
        // empty.
        this((Frame)null, res.getString("JDialogLogin_LoginTitle"), new UsernamePassword("", ""));
    }

    void jbInit() throws Exception
    {
        // The icon is looked up relative to this class's package. If it is missing, the
        // constructor fails with ExceptionConstructorFailed.
        iiLogin = new ImageIcon(JDialogLogin.class.getResource("login24.gif"));

        jPanelButtons.setLayout(gridBagLayout2);
        jButtonCancel.setText(res.getString("JDialogLogin_Cancel"));
        jButtonCancel.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jButtonCancel_actionPerformed(e);
            }
        });
        jButtonOK.setText(res.getString("JDialogLogin_OK"));
        jButtonOK.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jButtonOK_actionPerformed(e);
            }
        });
        jLabelLoginIcon.setIcon(iiLogin);
        jPanel1.setLayout(gridBagLayout3);
        jTextFieldUsername.setPreferredSize(new Dimension(150, 21));
        jTextFieldUsername.setText(m_upCredentials.getUsername());
        jPasswordField.setPreferredSize(new Dimension(150, 21));
        jPasswordField.setText(m_upCredentials.getPassword());
        this.setResizable(false);
        jLabelUsername.setText(res.getString("JDialogLogin_Username_"));
        jLabelPassword.setText(res.getString("JDialogLogin_Password_"));
        this.getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);
        this.getContentPane().add(jPanelButtons, BorderLayout.SOUTH);
        // OK sits in column 0 anchored east with weight 0.5, so both buttons sit at the right with
        // OK before Cancel.
        jPanelButtons.add(jButtonCancel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(12, 0, 11, 12), 0, 0));
        jPanelButtons.add(jButtonOK, new GridBagConstraints(0, 0, 1, 1, 0.5, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(12, 12, 11, 12), 0, 0));
        jPanel1.add(jLabelLoginIcon, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(12, 12, 0, 0), 0, 0));
        jPanel1.add(jLabelUsername, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(12, 12, 0, 0), 0, 0));
        jPanel1.add(jLabelPassword, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(12, 12, 17, 0), 0, 0));
        jPanel1.add(jTextFieldUsername, new GridBagConstraints(2, 0, 1, 1, 0.5, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(12, 12, 0, 12), 0, 0));
        jPanel1.add(jPasswordField, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.5, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(12, 12, 17, 11), 0, 0));

        // Enter in either field triggers OK.
        getRootPane().setDefaultButton(jButtonOK);
    }

    void jButtonOK_actionPerformed(ActionEvent e)
    {
        // The char[] from the password field is turned into a String for UsernamePassword.
        m_upCredentials.setUsernamePassword(jTextFieldUsername.getText(), new String(jPasswordField.getPassword()));
        m_bOkPressed = true;
        // Disposing ends the modal wait in setVisible(true) without calling setVisible(false).
        dispose();
    }

    void jButtonCancel_actionPerformed(ActionEvent e)
    {
        // The credentials are left exactly as they were passed in.
        dispose();
    }

    /**
     * Checks to see if the OK button was pressed.
     * 
     * @return true if the OK button was pressed in the current login dialog box.
     */
    public boolean wasOkPressed()
    {
        // Also false after Escape, because the superclass Escape handler disposes the dialog
        // without touching this flag.
        return m_bOkPressed;
    }

    /**
     * Update the login dialog depending on 'bShow'.
     * 
     * @param bShow
     *            true to show the login dialog.
     */
    public void setVisible(boolean bShow)
    {
        // Re-applies OK as the default button on every show.
        if (bShow)
            getRootPane().setDefaultButton(jButtonOK);
        super.setVisible(bShow);
    }
}
