/*
 * Shows a progress bar under a wrapping status label, with a Cancel button, and maps a
 * caller-chosen integer range onto the bar's percentage. Callers set the range with setRange and
 * then move the position with setValue, offsetValue or stepIt; each of these ends in setValue,
 * which clamps the value and converts it to a percent. A Cancel press or window close sets a flag
 * that a worker can poll through checkCancelButton, and it also calls each registered
 * ActionListener. disableParent and reEnableParent are meant to be used as a pair around the work.
 */
package com.valtarex.lib.gui.dialogs;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.gui.components.JWrappingLabel;
import com.valtarex.lib.util.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class JDialogProgress extends JDialogCentered
{
  public final static String CNAME="JDialogProgress";
  static ResourceManager res = ResourceManager.getManager("com.valtarex.lib.gui.dialogs.Res");
  JPanel panelControls = new JPanel();
  JWrappingLabel jWrappingLabelStatus = new JWrappingLabel();
  JProgressBar jProgressBar1 = new JProgressBar();
  JButton jButtonCancel = new JButton();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  private String m_szTitle = res.getString("JDialogProgress_In_Progress");
  /**
   * Volatile so that a write made on the event thread is seen by whichever thread polls
   * checkCancelButton.
   */
  private volatile boolean m_bCancel = false;
  private boolean m_bParentDisabled = false;
  private int m_nLower = 0;
  /**
   * With the default range of 0..100, setValue passes values straight through as percentages.
   */
  private int m_nUpper = 100;
  /**
   * Used by stepIt; setStep does not check it, so zero or negative steps are accepted.
   */
  private int m_nStep = 1;
  private int m_nValue = 0;

  protected Vector m_vListenerList = new Vector();
  public JDialogProgress(Frame frameParent, String szTitle)
  {
    this(frameParent, szTitle, false);
  }
  public JDialogProgress(Frame frameParent, String szTitle, boolean bModal)
  {
    super(frameParent, szTitle, bModal);
    try
    {
      jbInit();
      pack();
      // The dialog always ends up non-modal, whatever bModal was, so setVisible(true) returns and
      // the caller can keep updating the bar.
      setModal(false);
      setResizable(false);
      m_bCancel = false;
      jButtonCancel.requestFocus();
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }
  public JDialogProgress(Dialog dialogParent, String szTitle)
  {
    this(dialogParent, szTitle, false);
  }
  public JDialogProgress(Dialog dialogParent, String szTitle, boolean bModal)
  {
    super(dialogParent, szTitle, bModal);
    try
    {
      jbInit();
      pack();
      setModal(false);
      setResizable(false);
      m_bCancel = false;
      jButtonCancel.requestFocus();
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }
  /**
   * Constructor taking no extra parameters.
   */
  public JDialogProgress()
  {
    this((Dialog)null, "", false);
  }
  void jbInit() throws Exception
  {
    // Closing the window counts as Cancel, whichever parent the dialog has. Listeners get a null
    // event here.
    this.addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        m_bCancel = true;
        fireCancelButtonPressed(null);
      }
    });
    panelControls.setLayout(gridBagLayout1);
    jButtonCancel.setText(res.getString("JDialogProgress_Cancel"));
    jButtonCancel.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jButtonCancel_actionPerformed(e);
      }
    });
    panelControls.add(jWrappingLabelStatus,
      new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
      GridBagConstraints.CENTER, GridBagConstraints.BOTH,
      new Insets(12, 12, 0, 12), 0, 0));
    // The extra internal padding makes the bar 150 pixels wider and 3 pixels taller than its
    // preferred size.
    panelControls.add(jProgressBar1,
      new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
      GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
      new Insets(17, 12, 0, 12), 150, 3));
    panelControls.add(jButtonCancel,
      new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
      GridBagConstraints.CENTER, GridBagConstraints.NONE,
      new Insets(17, 12, 12, 12), 0, 0));
    getContentPane().add(panelControls, BorderLayout.SOUTH);
  }
  void jButtonCancel_actionPerformed(ActionEvent e)
  {
    m_bCancel = true;
    fireCancelButtonPressed(e);
  }
  /**
   * Returns the state of m_bCancel and
   * sets it back to false.
   */
  public boolean checkCancelButton()
  {
    // Reads the flag and then clears it, so each press reports true to only one call.
    boolean bResult = m_bCancel;
    m_bCancel = false;
    return bResult;
  }
  public void setEnableCancelButton(boolean bIsEnabled)
  {
    jButtonCancel.setEnabled(bIsEnabled);
  }
  public boolean isEnableCancelButton()
  {
    return jButtonCancel.isEnabled();
  }
  /**
   * Show the given text as the status message
   * above the progress bar.
   */
  public void setStatusMessage(String szMessage)
  {
    jWrappingLabelStatus.setText(szMessage);
  }
  public int getPercentValue()
  {
    return jProgressBar1.getValue();
  }
  public int getLowerLimit()
  {
    return m_nLower;
  }
  public int getUpperLimit()
  {
    return m_nUpper;
  }
  public void setPercentValue(int nValue)
  {
    jProgressBar1.setValue(nValue);
  }
  public void disableParent()
  {
    m_cParent.setEnabled(false);
    // Remembers the disable so that reEnableParent acts only after this dialog has disabled the
    // parent.
    m_bParentDisabled = true;
  }
  public void reEnableParent()
  {
    if(m_bParentDisabled)
    {
      m_cParent.setEnabled(true);
      m_bParentDisabled = false;
    }
  }
  public void setRange(int nLower, int nUpper)
  {
    // Equal or reversed bounds are logged and ignored, and the previous range stays; for example,
    // setRange(5, 5) leaves the range at 0..100.
    if(nLower >= nUpper)
    {
      Trace.logError("Progress", "Invalid range:Lower=" + Integer.toString(nLower)
        + " Upper=" + Integer.toString(nUpper));
      return;
    }
    m_nLower = nLower;
    m_nUpper = nUpper;
  }
  public void setValue(int nNewValue)
  {
    // Out-of-range values are clamped, so with a range of 0..100, setValue(150) stores 100.
    if(nNewValue < m_nLower)
    m_nValue = m_nLower;
    else if(nNewValue > m_nUpper)
    m_nValue = m_nUpper;
    else
    m_nValue = nNewValue;

    int nTotal = m_nUpper - m_nLower;
    // A span that is not positive would make the division fail; it can appear when the subtraction
    // overflows for extreme bounds.
    if(nTotal <= 0)
    {
      Trace.logError("Progress", "Divisor <= 0:Lower=" + Integer.toString(m_nLower)
        + " Upper=" + Integer.toString(m_nUpper));
      return;
    }
    int nCurrent = m_nValue - m_nLower;
    // Integer division truncates; for example, with a range of 10..30 and a value of 15, nCurrent
    // is 5 and the percent is 500 / 20 = 25.
    int nPercent = (nCurrent * 100) / nTotal;
    setPercentValue(nPercent);
  }
  public void setStep(int nStep)
  {
    m_nStep = nStep;
  }
  public void offsetValue(int nOffset)
  {
    // Works relative to the last clamped value, so offsets past either bound stick at that bound.
    int nNewValue = m_nValue + nOffset;
    setValue(nNewValue);
  }
  public void stepIt()
  {
    int nNewValue = m_nValue + m_nStep;
    setValue(nNewValue);
  }
  public void addListener(ActionListener listener)
  {
    m_vListenerList.addElement(listener);
  }
  public void removeListener(ActionListener listener)
  {
    m_vListenerList.removeElement(listener);
  }
  protected void fireCancelButtonPressed(ActionEvent ae)
  {
    // Listeners are called in the order they were added, all on the thread that raised the cancel.
    for(int n = 0; n< m_vListenerList.size(); ++n)
    ((ActionListener) m_vListenerList.elementAt(n)).actionPerformed(ae);
  }
}
