package com.valtarex.lib.gui.dialogs;

import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.util.ResourceManager;
import com.valtarex.lib.util.UsernamePassword;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * This is a login dialog box used to get the username and password of the user.
 */
public class JDialogLogin extends JDialogCentered
{
    public static final String CNAME = decodeStrings(toXorChars(""));

    static ResourceManager res;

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

    private UsernamePassword m_upCredentials = null;
    private boolean m_bOkPressed = false;

    private static final String [] strings = {
        decodeStrings(toXorChars("")),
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
    //Description: Constrcut login dialog using a frame as parent fillind a UsernamePassword object.
    //@param frame is the parent frame
    //@param sTitle is the title of the dialog.
    //@param upCredentials is the object to fill with the username and password information.
    //@throw ExceptionConstructorFailed if construction fails.
    //*****************************************************************************
    public JDialogLogin(Frame frame, String sTitle, UsernamePassword upCredentials) throws ExceptionConstructorFailed
    {
        super(frame, sTitle, true);
        m_upCredentials = upCredentials;

        try
        {
            //initialize components
            initComponents();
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

    //*****************************************************************************
    //Description: Constrcut login dialog using a dialog as parent fillind a UsernamePassword object.
    //The modal option will be set to true.
    //@param dialog is the parent dialog
    //@param sTitle is the title of the dialog.
    //@param upCredentials is the object to fill with the username and password information.
    //@throw ExceptionConstructorFailed if construction fails.
    //*****************************************************************************
    public JDialogLogin(Dialog dialog, String sTitle, UsernamePassword upCredentials) throws ExceptionConstructorFailed
    {
        super(dialog, sTitle, true);
        m_upCredentials = upCredentials;

        try
        {
            //initialize components
            initComponents();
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
    
    //*****************************************************************************
    //Description: Private constructor that allows no parameter
    //*****************************************************************************
    private JDialogLogin() throws ExceptionConstructorFailed
    {
        this((Frame) null, res.getString(strings[7]), new UsernamePassword("", ""));
    }

    //*****************************************************************************
    //Description: Initialize dialog components
    //*****************************************************************************
    void initComponents() throws Exception
    {
        int aOld = Message.sharedFlag;
        iiLogin = new ImageIcon(JDialogLogin.class.getResource(strings[6]));
        jPanelButtons.setLayout(gridBagLayout2);
        jButtonCancel.setText(res.getString(strings[5]));
        jButtonCancel.addActionListener(new LoginOkListener(this));
        jButtonOK.setText(res.getString(strings[0]));
        jButtonOK.addActionListener(new LoginCancelListener(this));
        jLabelLoginIcon.setIcon(iiLogin);
        jPanel1.setLayout(gridBagLayout3);
        jTextFieldUsername.setPreferredSize(new Dimension(150, 21));
        jTextFieldUsername.setText(m_upCredentials.getUsername());
        jPasswordField.setPreferredSize(new Dimension(150, 21));
        jPasswordField.setText(m_upCredentials.getPassword());
        setResizable(false);
        jLabelUsername.setText(res.getString(strings[3]));
        jLabelPassword.setText(res.getString(strings[2]));
        getContentPane().add(jPanel1, strings[1]);
        getContentPane().add(jPanelButtons, strings[4]);
        jPanelButtons.add(jButtonCancel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(12, 0, 11, 12), 0, 0));
        jPanelButtons.add(jButtonOK, new GridBagConstraints(0, 0, 1, 1, .5, 0.0
                ,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(12, 12, 11, 12), 0, 0));
        jPanel1.add(jLabelLoginIcon, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12, 12, 0, 0), 0, 0));
        jPanel1.add(jLabelUsername, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12, 12, 0, 0), 0, 0));
        jPanel1.add(jLabelPassword, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(12, 12, 17, 0), 0, 0));
        jPanel1.add(jTextFieldUsername, new GridBagConstraints(2, 0, 1, 1, .5, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(12, 12, 0, 12), 0, 0));
        jPanel1.add(jPasswordField, new GridBagConstraints(2, 1, 1, 1, 0.0, .5
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(12, 12, 17, 11), 0, 0));
        //Process the "return" key.
        getRootPane().setDefaultButton(jButtonOK);
        
        if (aOld != 0)
            ++JDialogCentered.sharedFlag;
    }

    //*****************************************************************************
    //Description: Action listener for the "OK" button.
    //*****************************************************************************
    void onOk(ActionEvent evt)
    {
        //store username and password
        m_upCredentials.setUsernamePassword(jTextFieldUsername.getText(), new String(jPasswordField.getPassword()));
        //register ok button pressed
        m_bOkPressed = true;
        dispose();
    }

    //*****************************************************************************
    //Description: Action listener for the "Cancel" button.
    //*****************************************************************************
    void onCancel(ActionEvent evt)
    {
        dispose();
    }

    //*****************************************************************************
    //Description: Get flag indicating if OK was pressed by the user.
    //@return boolean true ok was pressed, false otherwise
    //*****************************************************************************
    public boolean wasOkPressed()
    {
        return m_bOkPressed;
    }

    @Override
    public void setVisible(boolean bShow)
    {
        if(bShow == true)
        {
            //Set the OK button as the default acction on this dialog.
            getRootPane().setDefaultButton(jButtonOK);
        }
        super.setVisible(bShow);
    }
    
    private static char [] toXorChars(String s)
    {
        char [] chars = s.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 123;
        return chars;
    }
    
    private static String decodeStrings(char [] obfChars)
    {
        char [] clearText = obfChars;
        for (int i = 0, iLen = clearText.length; iLen > i; ++i)
        {
            clearText[i] ^= ((i % 5 == 0) ? 89 : 
            ((i % 5 == 1) ? 48 :
            ((i % 5 == 2) ? 5 :
            ((i % 5 == 3) ? 2 : 123))));
        }
        return new String(clearText).intern();
    }
}
