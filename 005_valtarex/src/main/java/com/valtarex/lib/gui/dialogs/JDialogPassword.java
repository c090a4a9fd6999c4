package com.valtarex.lib.gui.dialogs;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.gui.components.ButtonPanel;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * This is a dialog that prompts the user for a password and verification.<br>
 * <br>
 * Call setVisible(true) to pop up.<br>
 * <br>
 * To recover the password, you can either getPassword() or getStringPassword().<br>
 * getPassword() returns the char[] used by a JPasswordField. getStringPassword() returns the
 * password in a trimmed string form, without leading and trailing spaces<br>
 * <br>
 * The "value" of the dialog will be set to 0 (OK is pressed), 1 (Cancel is pressed)
 * or -1 (closed without a button being pressed)
 */
public class JDialogPassword extends JDialogCentered
{
    public static final String CNAME;
    private static ResourceManager res;
    private static final String DEFAULT_TITLE;

    /** Returned when OK is pressed */
    public static final int OK_OPTION = 0;
    /** Returned when Cancel is pressed */
    public static final int CANCEL_OPTION = 1;

    /** This dialog is being closed by the user without a button being pressed */
    public static final int CLOSED_OPTION = -1;

    private String m_szPassword = null;
    private char[] m_acPassword = null;
    private int m_nValue = -1;

    JPanel m_jPanel = new JPanel();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JLabel m_jlPassword = new JLabel();
    JPasswordField m_jpfPassword = new JPasswordField();
    JLabel m_jlPasswordVerify = new JLabel();
    JPasswordField m_jpfPasswordVerify = new JPasswordField();
    JPanel m_jpButtonPanel = new JPanel();
    GridBagLayout gridBagLayout2 = new GridBagLayout();
    JButton m_jbOk = new JButton();
    JButton m_jbCancel = new JButton();

    private static final String[] strings;

    static
    {
        String[] ss = new String[21];
        CNAME = unmask(toMaskedChars(""));
        ss[0] = unmask(toMaskedChars(""));
        ss[1] = unmask(toMaskedChars(""));
        ss[2] = unmask(toMaskedChars(""));
        ss[3] = unmask(toMaskedChars(""));
        ss[4] = unmask(toMaskedChars(""));
        ss[5] = unmask(toMaskedChars(""));
        ss[6] = unmask(toMaskedChars(""));
        ss[7] = unmask(toMaskedChars(""));
        ss[8] = unmask(toMaskedChars(""));
        ss[9] = unmask(toMaskedChars(""));
        ss[10] = unmask(toMaskedChars(""));
        ss[11] = unmask(toMaskedChars(""));
        ss[12] = unmask(toMaskedChars(""));
        ss[13] = unmask(toMaskedChars(""));
        ss[14] = unmask(toMaskedChars(""));
        ss[15] = unmask(toMaskedChars(""));
        ss[16] = unmask(toMaskedChars(""));
        ss[17] = unmask(toMaskedChars(""));
        ss[18] = unmask(toMaskedChars(""));
        ss[19] = unmask(toMaskedChars(""));
        ss[20] = unmask(toMaskedChars(""));
        strings = ss;
        res = ResourceManager.getManager(unmask(toMaskedChars("")));
        DEFAULT_TITLE = res.getString(unmask(toMaskedChars("")));
    }

    /**
     * Create a modal password dialog prompt with the default title.
     * @param frame parent frame
     * @exception ExceptionConstructorFailed constructor failed
     */
    public JDialogPassword(Frame frame) throws ExceptionConstructorFailed
    {
        this(frame, DEFAULT_TITLE);
    }

    /**
     * Create a modal password dialog prompt with the specified title.
     * @param frame parent frame
     * @param szTitle title for the dialog
     * @exception ExceptionConstructorFailed constructor failed
     */
    public JDialogPassword(Frame frame, String szTitle) throws ExceptionConstructorFailed
    {
        super(frame, szTitle, true);

        try
        {
            initComponents();

            setTitle(szTitle);

            ButtonPanel.equalize(m_jpButtonPanel);

            pack();

            setResizable(false);

            // select the first text field to keep focus on some widget
            m_jpfPassword.requestFocus();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Create a modal password dialog prompt with the default title.
     * @param dialog parent dialog
     * @exception ExceptionConstructorFailed constructor failed
     */
    public JDialogPassword(Dialog dialog) throws ExceptionConstructorFailed
    {
        this(dialog, DEFAULT_TITLE);
    }

    /**
     * Create a modal password dialog prompt with the specified title.
     * @param dialog parent dialog
     * @param szTitle title for the dialog
     * @exception ExceptionConstructorFailed constructor failed
     */
    public JDialogPassword(Dialog dialog, String szTitle) throws ExceptionConstructorFailed
    {
        super(dialog, szTitle, true);

        try
        {
            initComponents();

            setTitle(szTitle);

            ButtonPanel.equalize(m_jpButtonPanel);

            pack();

            setResizable(false);

            // select the first text field to keep focus on some widget
            m_jpfPassword.requestFocus();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void initComponents() throws Exception
    {
        m_jPanel.setLayout(gridBagLayout1);
        getContentPane().add(m_jPanel);

        m_jlPassword.setText(res.getString(strings[5]));
        m_jlPasswordVerify.setText(res.getString(strings[6]));

        m_jpfPassword.setPreferredSize(new Dimension(116, 21));
        m_jpfPasswordVerify.setPreferredSize(new Dimension(116, 21));

        m_jpButtonPanel.setLayout(gridBagLayout2);

        m_jbOk.setText(res.getString(strings[8]));
        m_jbCancel.setText(res.getString(strings[7]));

        getRootPane().setDefaultButton(m_jbOk);

        m_jbOk.addActionListener(new PasswordOkListener(this));
        m_jbCancel.addActionListener(new PasswordCancelListener(this));

        addWindowListener(new PasswordCloseListener(this));

        m_jPanel.add(
            m_jlPassword,
            new GridBagConstraints(
                -1,
                0,
                1,
                1,
                0.0,
                0.5,
                GridBagConstraints.WEST,
                GridBagConstraints.NONE,
                new Insets(20, 20, 5, 5),
                0,
                0));

        m_jPanel.add(
            m_jpfPassword,
            new GridBagConstraints(
                -1,
                0,
                0,
                1,
                1.0,
                0.5,
                GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL,
                new Insets(20, 5, 5, 30),
                1,
                1));

        m_jPanel.add(
            m_jlPasswordVerify,
            new GridBagConstraints(
                -1,
                1,
                1,
                1,
                0.0,
                0.5,
                GridBagConstraints.WEST,
                GridBagConstraints.NONE,
                new Insets(5, 20, 5, 5),
                0,
                0));

        m_jPanel.add(
            m_jpfPasswordVerify,
            new GridBagConstraints(
                -1,
                1,
                0,
                1,
                1.0,
                0.5,
                GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 30),
                1,
                1));

        m_jPanel.add(
            m_jpButtonPanel,
            new GridBagConstraints(
                -1,
                2,
                0,
                1,
                1.0,
                0.9,
                GridBagConstraints.CENTER,
                GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5),
                0,
                0));

        m_jpButtonPanel.add(
            m_jbOk,
            new GridBagConstraints(
                -1,
                0,
                1,
                1,
                1.0,
                1.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.NONE,
                new Insets(5, 10, 5, 10),
                0,
                0));

        m_jpButtonPanel.add(
            m_jbCancel,
            new GridBagConstraints(
                -1,
                0,
                1,
                1,
                1.0,
                1.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.NONE,
                new Insets(5, 10, 5, 10),
                0,
                0));

        getContentPane().add(m_jPanel, strings[9]);
    }

    /**
     * Class method to display the password dialog with default title.
     * @param frame parent frame
     * @param buffer empty buffer that receives the entered password
     * @return user choice
     */
    public static int showDialog(Frame frame, StringBuffer buffer)
        throws ExceptionInvalidArgument
    {
        return showDialog(frame, DEFAULT_TITLE, buffer) ;
    }

    /**
     * Show the password dialog with specified title.
     * @param frame parent frame
     * @param szTitle title of dialog
     * @param buffer empty buffer that receives the entered password
     * @return user choice
     * */
    public static int showDialog(Frame frame, String szTitle, StringBuffer buffer)
        throws ExceptionInvalidArgument
    {
        if ((buffer == null) || (buffer.length() != 0))
        {
            String szMessage = strings[1];
            Trace.logError(strings[0], szMessage);
            throw new ExceptionInvalidArgument(szMessage);
        }

        int nRet = CLOSED_OPTION;

        JDialogPassword dlg = null;

        try
        {
            dlg = new JDialogPassword(frame, szTitle);
            dlg.setVisible(true);
        }
        catch(ExceptionConstructorFailed e)
        {
        }

        if(dlg != null)
        {
            nRet = dlg.getValue();
            if(nRet == OK_OPTION)
            {
                char[] acPassword = dlg.getPassword();
                if(acPassword != null && acPassword.length != 0)
                {
                    buffer.append(acPassword);
                }
            }
            dlg.dispose();
        }
        return nRet;
    }

    /**
     * Display password dialog with default title.
     * @throws ExceptionInvalidArgument
     * @param dialog parent dialog
     * @param buffer empty buffer that receives the entered password
     * @return user choice
     */
    public static int showDialog(Dialog dialog, StringBuffer buffer)
        throws ExceptionInvalidArgument
    {
        return showDialog(dialog, DEFAULT_TITLE, buffer);
    }

    /**
     * Display password dialog.
     * @throws ExceptionInvalidArgument
     * @param dialog parent dialog
     * @param szTitle title of dialog
     * @param buffer empty buffer that receives the entered password
     * @return user choice
     */
    public static int showDialog(Dialog dialog, String szTitle, StringBuffer buffer)
        throws ExceptionInvalidArgument
    {
        return JDialogPassword.showDialog(dialog, szTitle, buffer, true);
    }

    /**
     * Display password dialog.
     * @throws ExceptionInvalidArgument
     * @param dialog parent dialog
     * @param szTitle title of dialog
     * @param buffer empty buffer that receives the entered password
     * @param bVerify whether the verification field is shown
     * @return user choice
     */
    public static int showDialog(Dialog dialog, String szTitle, StringBuffer buffer, boolean bVerify)
        throws ExceptionInvalidArgument
    {
        if ((buffer == null) || (buffer.length() != 0))
        {
            String szMessage = strings[17];
            Trace.logError(strings[16], szMessage);
            throw new ExceptionInvalidArgument(szMessage);
        }

        int nRet = CLOSED_OPTION;

        JDialogPassword dlg = null;

        try
        {
            dlg = new JDialogPassword(dialog, szTitle);

            dlg.m_jlPasswordVerify.setVisible(bVerify);
            dlg.m_jpfPasswordVerify.setVisible(bVerify);

            dlg.pack();

            dlg.setVisible(true);
        }
        catch(ExceptionConstructorFailed e)
        {
        }

        if(dlg != null)
        {
            nRet = dlg.getValue();
            if(nRet == OK_OPTION)
            {
                char[] acPassword = dlg.getPassword();
                if(acPassword != null && acPassword.length != 0)
                {
                    buffer.append(acPassword);
                }
            }
            dlg.dispose();
        }
        return nRet;
    }

    /**
     * If visible, select the "OK" button as default, to respond to the <Enter> key.
     */
    @Override
    public void setVisible(boolean bValue)
    {
        if(bValue)
        {
            getRootPane().setDefaultButton(m_jbOk);
        }
        super.setVisible(bValue);
    }

    /**
     * Set the integer value of the choice selected by the user (OK or Cancel).
     */
    public void setValue(int val)
    {
        m_nValue = val;
    }

    /**
     * Retrieve the integer value of the choice selected by the user (OK or Cancel).
     * @return user choice
     */
    public int getValue()
    {
        return m_nValue;
    }

    /**
     * Retrieve the trimmed string password.
     * @return String form of trimmed password
     */
    public String getStringPassword()
    {
        return m_szPassword;
    }

    /**
     * Retrieve the raw char[] of the password.
     * @return raw char[] form of password
     */
    public char[] getPassword()
    {
        return m_acPassword;
    }

    /**
     * Handle OK being pressed.
     * @param e the action event
     */
    private void onOkPressed(ActionEvent e)
    {

        boolean breakOut = false;

        Trace.logInfo(strings[13],
            strings[15]
                + getTitle()
                + strings[12]);

        char[] acPassword;
        String szPassword;
        char[] acPasswordVerify;
        String szPasswordVerify;

        acPassword = m_jpfPassword.getPassword();
        szPassword = new String(acPassword).trim();

        if(!m_jpfPasswordVerify.isVisible())
        {
            m_acPassword = acPassword;
            m_szPassword = szPassword;
            m_nValue = OK_OPTION;
            this.setVisible(false);

            breakOut = true;
        }
        if(!breakOut)
        {
            acPasswordVerify = m_jpfPasswordVerify.getPassword();
            szPasswordVerify = new String(acPasswordVerify).trim();

            if(szPassword.length() == 0 && szPasswordVerify.length() == 0)
            {
                // both zero length brings up the idea there is no password wanted
                // so it won't be checked for validity or anything else

                m_acPassword = null;
                m_szPassword = null;
                m_nValue = OK_OPTION;
                setVisible(false);

                breakOut = true;
            }
            if(!breakOut)
            {
                if (szPassword.length() == 0
                    || szPasswordVerify.length() == 0
                    || !Arrays.equals(acPassword, acPasswordVerify))
                {
                    Message.show(this, res.getString(strings[14]));
                    m_jpfPasswordVerify.requestFocus();

                    breakOut = true;
                }
                if(!breakOut)
                {
                    m_acPassword = acPassword;
                    m_szPassword = szPassword;
                    m_nValue = OK_OPTION;
                    setVisible(false);
                }
            }
        }
    }

    /**
     * Handle Cancel being pressed.
     * @param e the action event
     */
    private void onCancelPressed(ActionEvent e)
    {
        Trace.logInfo(strings[19],
            strings[20]
                + getTitle()
                + strings[18]);

        m_nValue = CANCEL_OPTION;

        setVisible(false);
    }

    /**
     * Handle the dialog being closed.
     * @param e the window event
     */
    private void onWindowClosing(WindowEvent e)
    {
        Trace.logInfo(strings[10],
            ""
                + getTitle()
                + strings[11]);

        m_nValue = CLOSED_OPTION;

        dispose();
    }

    /**
     * Record an <Esc> keypress as a close, so that calling routines find out about it.
     */
    @Override
    public boolean doEscape()
    {
        Trace.logInfo(strings[3],
            strings[2]
                + getTitle()
                + strings[4]);

        m_nValue = CLOSED_OPTION;

        return false;
    }

    // entry points for the button and window listeners
    static void handleOkPressed(JDialogPassword dialog, ActionEvent e)
    {
        dialog.onOkPressed(e);
    }

    static void handleCancelPressed(JDialogPassword dialog, ActionEvent e)
    {
        dialog.onCancelPressed(e);
    }

    static void handleWindowClosing(JDialogPassword dialog, WindowEvent e)
    {
        dialog.onWindowClosing(e);
    }

    /**
     * Turns an encoded literal into its character array.
     */
    private static char[] toMaskedChars(String s)
    {
        char[] cs = s.toCharArray();
        if (cs.length < 2)
        {
            cs[0] ^= 0x37;
        }
        return cs;
    }

    /**
     * Decodes the characters with a repeating five-value key.
     */
    private static String unmask(char[] cs)
    {
        for (int i = 0; i < cs.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 126;
                    break;
                case 1:
                    key = 118;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 16;
                    break;
                default:
                    key = 55;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
