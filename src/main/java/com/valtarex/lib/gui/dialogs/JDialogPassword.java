package com.valtarex.lib.gui.dialogs;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.gui.components.ButtonPanel;
import com.valtarex.lib.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

public class JDialogPassword extends JDialogCentered
{
  public final static String CNAME="JDialogPassword";
  private static ResourceManager res = ResourceManager.getManager("com.valtarex.lib.gui.dialogs.Res");
  private final static String TRACE_CONTEXT = "JDialogProgress";
  private final static String DEFAULT_TITLE = res.getString( "JDialogPassword_Enter_Password");

    /**
     * Result codes returned by getValue and showDialog. CLOSED_OPTION is also the starting value,
     * so leaving the dialog any way other than OK or Cancel reports closed.
     */
    public static final int OK_OPTION = 0;
    public static final int CANCEL_OPTION = 1;
    public static final int CLOSED_OPTION = -1;

    private String m_szPassword = null;
    /**
     * Stays null unless OK accepts an entry. OK with both fields blank while verifying sets it
     * back to null.
     */
    private char[] m_acPassword = null;
    private int m_nValue = CLOSED_OPTION;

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

//************************************************************************
// Constructors
//************************************************************************

  public JDialogPassword( Frame frameParent) throws ExceptionConstructorFailed
  {
    this(frameParent, DEFAULT_TITLE);
  }

  public JDialogPassword( Frame frameParent, String szTitle) throws ExceptionConstructorFailed
  {
    // The third argument makes the dialog modal, so setVisible(true) in showDialog blocks until
    // the dialog is hidden or disposed.
    super(frameParent, szTitle, true);
    try {
      jbInit();
      setTitle(szTitle);
      ButtonPanel.equalize( m_jpButtonPanel);
      pack();
      setResizable(false);
      m_jpfPassword.requestFocus();
    } catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  public JDialogPassword( Dialog dialogParent) throws ExceptionConstructorFailed
  {
    this(dialogParent, DEFAULT_TITLE);
  }

  public JDialogPassword( Dialog dialogParent, String szTitle) throws ExceptionConstructorFailed
  {
    super(dialogParent, szTitle, true);
    try {
      jbInit();
      setTitle(szTitle);
      ButtonPanel.equalize( m_jpButtonPanel);
      pack();
      setResizable(false);
      m_jpfPassword.requestFocus();
    } catch(Exception ex) {
      ex.printStackTrace();
    }
  }

//************************************************************************
// jbInit()
//************************************************************************

  private void jbInit() throws Exception
  {
    // The content panel.
    m_jPanel.setLayout(gridBagLayout1);
    getContentPane().add(m_jPanel);

    m_jlPassword.setText( res.getString( "JDialogPassword_Password_"));
    m_jlPasswordVerify.setText( res.getString( "JDialogPassword_Verify_Password_"));
    m_jpfPassword.setPreferredSize(new Dimension(116, 21));
    m_jpfPasswordVerify.setPreferredSize(new Dimension(116, 21));

    // The button panel
    m_jpButtonPanel.setLayout(gridBagLayout2);
    m_jbOk.setText( res.getString( "JDialogPassword_OK"));
    m_jbCancel.setText( res.getString( "JDialogPassword_Cancel"));

    //Make this the default button so the user can just hit <CR> for it.
    getRootPane().setDefaultButton(m_jbOk);

    //Add listeners
    m_jbOk.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          m_jbOk_actionPerformed(e);
        }
      });
    m_jbCancel.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          m_jbCancel_actionPerformed(e);
        }
      });
    addWindowListener(new WindowAdapter()
      {
        public void windowClosing(WindowEvent e)
        {
          this_windowClosing(e);
        }
      });

    // Content panel
    m_jPanel.add(m_jlPassword, new GridBagConstraints(
        GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.5,
        GridBagConstraints.WEST, GridBagConstraints.NONE,
        new Insets(20, 20, 5, 5), 0, 0));
    m_jPanel.add(m_jpfPassword, new GridBagConstraints(
        GridBagConstraints.RELATIVE, 0, 0, 1, 1.0, 0.5,
      GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
        new Insets(20, 5, 5, 30), 1, 1));
    m_jPanel.add(m_jlPasswordVerify, new GridBagConstraints(
        GridBagConstraints.RELATIVE, 1, 1, 1, 0.0, 0.5,
        GridBagConstraints.WEST, GridBagConstraints.NONE,
        new Insets(5, 20, 5, 5), 0, 0));
    m_jPanel.add(m_jpfPasswordVerify, new GridBagConstraints(
        GridBagConstraints.RELATIVE, 1, 0, 1, 1.0, 0.5,
      GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
        new Insets(5, 5, 5, 30), 1, 1));
    m_jPanel.add(m_jpButtonPanel, new GridBagConstraints(
        GridBagConstraints.RELATIVE, 2, 0, 1, 1.0, 0.9,
      GridBagConstraints.CENTER, GridBagConstraints.NONE,
        new Insets(5, 5, 5, 5), 0, 0));

    // Button panel
    m_jpButtonPanel.add(m_jbOk, new GridBagConstraints(
        GridBagConstraints.RELATIVE, 0, 1, 1, 1.0, 1.0,
      GridBagConstraints.CENTER, GridBagConstraints.NONE,
        new Insets(5, 10, 5, 10), 0, 0));
    m_jpButtonPanel.add(m_jbCancel, new GridBagConstraints(
        GridBagConstraints.RELATIVE, 0, 1, 1, 1.0, 1.0,
      GridBagConstraints.CENTER, GridBagConstraints.NONE,
        new Insets(5, 10, 5, 10), 0, 0));

    getContentPane().add(m_jPanel, BorderLayout.CENTER);
  }

//************************************************************************
// showDialog()
//************************************************************************

  /**
   * Create and show a modal a password dialog.
   * This method blocks until the the user makes a choice.
   * The choice is indicated by the return value.
   * The password is returned in the sbPassword parameter.
   *
   * @param frameParent
   * @param sbPassword The password is returned in here.
   * @return The choice made by the user in the form of one of:
   * JDialogPassword.OK_OPTION, JDialogPassword.CANCEL_OPTION or JDialogPassword.CLOSED_OPTION
   * @throws ExceptionInvalidArgument If the given StringBuffer is null or its length is non-zero.
   */
  public static int showDialog( Frame frameParent, StringBuffer sbPassword) throws ExceptionInvalidArgument
  {
    return showDialog( frameParent, DEFAULT_TITLE, sbPassword);
  }

  /**
   * Create and show a modal a password dialog.
   * This method blocks until the the user makes a choice.
   * The choice is indicated by the return value.
   * The password is returned in the sbPassword parameter.
   *
   * @param frameParent
   * @param sbPassword The password is returned in here.
   * @return The choice made by the user in the form of one of:
   * JDialogPassword.OK_OPTION, JDialogPassword.CANCEL_OPTION or JDialogPassword.CLOSED_OPTION
   * @throws ExceptionInvalidArgument If the given StringBuffer is null or its length is non-zero.
   */
  public static int showDialog( Frame frameParent, String szTitle, StringBuffer sbPassword) throws ExceptionInvalidArgument
  {
	  // The buffer is the output channel. It must arrive empty so that after return it holds
	  // nothing but the entered password.
	  if( (sbPassword == null) || (sbPassword.length() != 0))
	  {
		  String szReason = "Invalid argument: sbPassword, the given StringBuffer must not be null and must be of length zero.";
		  Trace.logError( TRACE_CONTEXT, szReason);
		  throw new ExceptionInvalidArgument( szReason);
	  }
	  
    JDialogPassword jdPassword = null;
    try
    {
      jdPassword = new JDialogPassword( frameParent, szTitle);
      jdPassword.setVisible(true);
    }
    catch( ExceptionConstructorFailed ecf)
    {
      // Intentionally doing nothing.
    }

    // Starts as CLOSED_OPTION so a failed construction is reported as closed.
    int nValue = CLOSED_OPTION;
    if( jdPassword != null)
    {
      nValue = jdPassword.getValue();
      if( nValue == OK_OPTION)
      {
      	char[] acPassword = jdPassword.getPassword();
        // OK_OPTION can come back with the buffer still empty. An OK with no password appends
        // nothing, so callers must check the buffer length as well as the return value.
        if( (acPassword == null) || (acPassword.length == 0))
        {
        	sbPassword = null;
        }
        else
        {
        	sbPassword.append( acPassword);
        }
      }
      else
      {
      	sbPassword = null;
      }
      // OK and Cancel only hide the dialog, so it is disposed here. The result and password are
      // plain fields and stay readable after dispose.
      jdPassword.dispose();
    }
    else
    {
    	sbPassword = null;
    }
    
    return nValue;
  }

  /**
   * Create and show a modal a password dialog.
   * This method blocks until the the user makes a choice.
   * The choice is indicated by the return value.
   * The password is returned in the sbPassword parameter.
   *
   * @param dialogParent
   * @param sbPassword The password is returned in here.
   * @return The choice made by the user in the form of one of:
   * JDialogPassword.OK_OPTION, JDialogPassword.CANCEL_OPTION or JDialogPassword.CLOSED_OPTION
   * @throws ExceptionInvalidArgument If the given StringBuffer is null or its length is non-zero.
   */
  public static int showDialog( Dialog dialogParent, StringBuffer sbPassword) throws ExceptionInvalidArgument
  {
    return showDialog( dialogParent, DEFAULT_TITLE, sbPassword);
  }

  /**
   * Create and show a modal a password dialog.
   * This method blocks until the the user makes a choice.
   * The choice is indicated by the return value.
   * The password is returned in the sbPassword parameter.
   *
   * @param dialogParent
   * @param sbPassword The password is returned in here.
   * @return The choice made by the user in the form of one of:
   * JDialogPassword.OK_OPTION, JDialogPassword.CANCEL_OPTION or JDialogPassword.CLOSED_OPTION
   * @throws ExceptionInvalidArgument If the given StringBuffer is null or its length is non-zero.
   */
  public static int showDialog( Dialog dialogParent, String szTitle, StringBuffer sbPassword) throws ExceptionInvalidArgument
  {
    // The Frame variant always shows the verify field, and this Dialog variant shows it by default
    // too.
    return showDialog(dialogParent, szTitle, sbPassword, true);
  }

  /**
   * Create and show a modal a password dialog.
   * This method blocks until the the user makes a choice.
   * The choice is indicated by the return value.
   * The password is returned in the sbPassword parameter.
   *
   * @param dialogParent
   * @param sbPassword The password is returned in here.
   * @param showConfirmField TRUE to show the password verification field.
   * @return The choice made by the user in the form of one of:
   * JDialogPassword.OK_OPTION, JDialogPassword.CANCEL_OPTION or JDialogPassword.CLOSED_OPTION
   * @throws ExceptionInvalidArgument If the given StringBuffer is null or its length is non-zero.
   */
  public static int showDialog( Dialog dialogParent, String szTitle, StringBuffer sbPassword, 
		  boolean showConfirmField) throws ExceptionInvalidArgument
  {
    if( (sbPassword == null) || (sbPassword.length() != 0))
    {
      String szReason = "Invalid argument: sbPassword, the given StringBuffer must not be null and must be of length zero.";
      Trace.logError( TRACE_CONTEXT, szReason);
      throw new ExceptionInvalidArgument( szReason);
    }

    JDialogPassword jdPassword = null;
    try
    {
      jdPassword = new JDialogPassword( dialogParent, szTitle);
      // Hiding the verify field also switches off the match check, because the OK handler branches
      // on whether that field is visible.
      jdPassword.m_jlPasswordVerify.setVisible(showConfirmField);
      jdPassword.m_jpfPasswordVerify.setVisible(showConfirmField);
      // Pack again so the dialog shrinks to the fields still shown.
      jdPassword.pack();
      jdPassword.setVisible(true);
    }
    catch( ExceptionConstructorFailed ecf)
    {
      // Intentionally doing nothing.
    }

    int nValue = CLOSED_OPTION;
    if( jdPassword != null)
    {
      nValue = jdPassword.getValue();
      if( nValue == OK_OPTION)
      {
      	char[] acPassword = jdPassword.getPassword();
        if( (acPassword == null) || (acPassword.length == 0))
        {
        	sbPassword = null;
        }
        else
        {
        	sbPassword.append( acPassword);
        }
      }
      else
      {
      	sbPassword = null;
      }
      jdPassword.dispose();
    }
    else
    {
    	sbPassword = null;
    }

    return nValue;
  }

  @Override
  public void setVisible(boolean bVisible)
  {
    if(bVisible)
    {
      // OK is made the default button again on every show, not only at construction, so Enter
      // still triggers it.
      getRootPane().setDefaultButton(m_jbOk);
    }
    super.setVisible(bVisible);
  }

  /**
   * Set the user's choice.
   * 
   * @param nValue One of JDialogPassword.OK_OPTION, JDialogPassword.CANCEL_OPTION
   * or JDialogPassword.CLOSED_OPTION
   */
  public void setValue( int nValue)
  {
    m_nValue = nValue;
  }

  /**
   * 
   * @return The choice made by the user in the form of one of:
   * JDialogPassword.OK_OPTION, JDialogPassword.CANCEL_OPTION or JDialogPassword.CLOSED_OPTION
   */
  public int getValue()
  {
    return m_nValue;
  }
  
  /**
   * The password as a trimmed string.
   */
  public String getStringPassword()
  {
  	// Trimmed copy of the accepted password. It is null under the same conditions as the char
  	// array.
  	return m_szPassword;
  }
  
  /**
   * The password as an array of characters.
   */
  public char[] getPassword()
  {
  	// The characters exactly as typed in the first field, not trimmed.
  	return m_acPassword;
  }

  /**
   * Accepts or rejects the entry. On rejection the dialog stays open and m_nValue is left
   * unchanged.
   */
  private void m_jbOk_actionPerformed(ActionEvent e)
  {
    Trace.logInfo( TRACE_CONTEXT, "OK pressed. \"" + getTitle() + "\" dialog is closing...");

    char[] acPassword = m_jpfPassword.getPassword();
    // Emptiness checks use the trimmed text, but the match check and the array kept for
    // getPassword use the characters exactly as typed.
    String szPassword = (new String( acPassword)).trim();
    if( !m_jpfPasswordVerify.isVisible())
    {
      m_acPassword = acPassword;
      m_szPassword = szPassword;
      m_nValue = OK_OPTION;
      setVisible(false);
    }
    else
    {
      char[] acPasswordVerify = m_jpfPasswordVerify.getPassword();
      String szPasswordVerify = (new String( acPasswordVerify)).trim();

      // Both fields blank while verifying is an accepted "no password" answer: OK_OPTION with a
      // null password.
      if( (szPassword.length() == 0) && (szPasswordVerify.length() == 0))
      {
        m_acPassword = null;
        m_szPassword = null;
        m_nValue = OK_OPTION;
        setVisible(false);
      }
      else if( (szPassword.length() == 0) ||
               (szPasswordVerify.length() == 0) ||
                !Arrays.equals( acPassword, acPasswordVerify))
      {
        Message.show(this, res.getString( "JDialogPassword_password_mismatch"));
        m_jpfPasswordVerify.requestFocus();
      }
      else
      {
        m_acPassword = acPassword;
        m_szPassword = szPassword;
        m_nValue = OK_OPTION;
        setVisible(false);
      }
    }

    return;
  }

  private void m_jbCancel_actionPerformed(ActionEvent e)
  {
    Trace.logInfo( TRACE_CONTEXT, "Cancel pressed. \"" + getTitle() + "\" dialog is closing...");
    // Cancel only hides the dialog; the caller of showDialog disposes it.
    m_nValue = CANCEL_OPTION;
    setVisible(false);
  }

  private void this_windowClosing(WindowEvent e)
  {
    Trace.logInfo( TRACE_CONTEXT, "\"" + getTitle() + "\" dialog is closing...");

    // Closing the window disposes the dialog directly. showDialog still reads CLOSED_OPTION
    // afterwards, since the field survives dispose.
    m_nValue = CLOSED_OPTION;
    dispose();

    return;
  }

  /**
   * Executed when user presses <ESC>
   */
  @Override
  public boolean doEscape()
  {
    Trace.logInfo( TRACE_CONTEXT, "<ESC> key pressed. \"" + getTitle() + "\" dialog is closing...");
    // Esc reports the same result as closing the window.
    m_nValue = CLOSED_OPTION;
    return false;
  }
}
