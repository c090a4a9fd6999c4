/*
 * Shows a progress window with a wrapping status label, a progress bar and a Cancel button, with
 * label and button text taken from a ResourceManager. Callers set an integer range and move a
 * value inside it through setValue, offsetValue or stepIt; setValue clamps the value and turns it
 * into a 0–100 percentage on the bar. A Cancel click sets a flag that checkCancelButton reads and
 * clears, and it also notifies every registered ActionListener. disableParent and reEnableParent
 * are meant to be called as a pair around the work.
 */
package com.valtarex.lib.gui.dialogs;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.gui.components.JWrappingLabel;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class JDialogProgress extends JDialogCentered
{
    public static final String CNAME;
    static ResourceManager res;

    JPanel panelControls = new JPanel();
    JWrappingLabel jWrappingLabelStatus = new JWrappingLabel();
    JProgressBar jProgressBar1 = new JProgressBar();
    JButton jButtonCancel = new JButton();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    private String m_szTitle;
    /**
     * Written on the Swing event thread by onCancelClicked and read by checkCancelButton, which
     * may run on another thread; volatile makes the write visible there.
     */
    private volatile boolean m_bCancel;
    private boolean m_bParentDisabled;
    /**
     * The range starts as 0..100 with a step of 1, so until setRange is called a value equals its
     * percentage.
     */
    private int m_nLower;
    private int m_nUpper;
    private int m_nStep;
    private int m_nValue;

    /*
     * Cancel button listener list. These are fired with the event of the Cancel
     * button being activated (or pressed).
     */
    protected Vector m_vListenerList;

    private static final String[] strings;

    /**
     * Each entry is built by running its literal through toMaskedChars and unmask; the resource
     * manager is loaded here too, before any constructor reads res.
     */
    static
    {
        String[] ss = new String[10];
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
        strings = ss;
        res = ResourceManager.getManager(unmask(toMaskedChars("")));
    }

    public JDialogProgress(Frame parent, String title)
    {
        this(parent, title, false);
    }

    public JDialogProgress(Frame parent, String title, boolean modal)
    {
        super(parent, title, modal);

        m_szTitle = res.getString(strings[6]);

        m_bCancel = false;
        m_bParentDisabled = false;
        m_nLower = 0;
        m_nUpper = 100;
        m_nStep = 1;
        m_nValue = 0;
        m_vListenerList = new Vector();

        try
        {
            initComponents();

            this.pack();

            // Called after super, so the dialog ends up non-modal whatever modal argument was
            // passed.
            setModal(false);

            this.setResizable(false);

            m_bCancel = false;
            jButtonCancel.requestFocus();

            addWindowListener(new ProgressCloseListener(this));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public JDialogProgress(Dialog parent, String title)
    {
        this(parent, title, false);
    }

    public JDialogProgress(Dialog parent, String title, boolean modal)
    {
        super(parent, title, modal);

        m_szTitle = res.getString(strings[0]);

        m_bCancel = false;
        m_bParentDisabled = false;
        m_nLower = 0;
        m_nUpper = 100;
        m_nStep = 1;
        m_nValue = 0;
        m_vListenerList = new Vector();

        try
        {
            initComponents();

            this.pack();

            setModal(false);

            this.setResizable(false);

            m_bCancel = false;
            jButtonCancel.requestFocus();

            addWindowListener(new ProgressCloseListener(this));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Uses a null Dialog parent, an empty title and a non-modal window.
     */
    public JDialogProgress()
    {
        this((Dialog) null, "", false);
    }

    void initComponents() throws Exception
    {
        panelControls.setLayout(gridBagLayout1);
        jButtonCancel.setText(res.getString(strings[1]));
        jButtonCancel.addActionListener(new ProgressActionListener(this));
        panelControls.add(
            jWrappingLabelStatus,
            new GridBagConstraints(
                0,
                0,
                1,
                1,
                1.0,
                0.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.BOTH,
                new Insets(12, 12, 0, 12),
                0,
                0));
        // The internal padding of 150 widens the bar beyond its preferred width; all three
        // controls share column 0, in rows 0 to 2.
        panelControls.add(
            jProgressBar1,
            new GridBagConstraints(
                0,
                1,
                1,
                1,
                1.0,
                0.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL,
                new Insets(17, 12, 0, 12),
                150,
                3));
        panelControls.add(
            jButtonCancel,
            new GridBagConstraints(
                0,
                2,
                1,
                1,
                0.0,
                0.0,
                GridBagConstraints.CENTER,
                GridBagConstraints.NONE,
                new Insets(17, 12, 12, 12),
                0,
                0));
        getContentPane().add(panelControls, strings[2]);
    }

    void onCancelClicked(ActionEvent e)
    {
        // The flag is set before the listeners run, so a listener that calls checkCancelButton
        // already sees true.
        m_bCancel = true;
        fireCancelButtonPressed(e);
    }

    /**
     * Read-and-clear: returns true once per Cancel click, and later calls return false until
     * Cancel is clicked again.
     */
    public boolean checkCancelButton()
    {
        boolean bCancel;

        bCancel = m_bCancel;
        m_bCancel = false;
        return bCancel;
    }

    public void setEnableCancelButton(boolean bEnable)
    {
        jButtonCancel.setEnabled(bEnable);
    }

    public boolean isEnableCancelButton()
    {
        return jButtonCancel.isEnabled();
    }

    public void setStatusMessage(String message)
    {
        jWrappingLabelStatus.setText(message);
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

    /**
     * Writes straight to the bar and does not change m_nValue, so the next stepIt or offsetValue
     * starts from the last value given to setValue.
     */
    public void setPercentValue(int nValue)
    {
        jProgressBar1.setValue(nValue);
    }

    public void disableParent()
    {
        m_cParent.setEnabled(false);
        m_bParentDisabled = true;
    }

    /**
     * Acts only if this dialog disabled the parent, so calling it twice, or without disableParent,
     * does nothing.
     */
    public void reEnableParent()
    {
        if (m_bParentDisabled)
        {
            m_cParent.setEnabled(true);
            m_bParentDisabled = false;
        }
    }

    public void setRange(int nLower, int nUpper)
    {
        // An empty or inverted range is logged and ignored, and the old limits stay. The current
        // value is not re-clamped, and the bar only changes on the next setValue.
        if(nLower >= nUpper)
        {
            Trace.logError(
                strings[7],
                strings[9] +
                    Integer.toString(nLower) +
                    strings[8] +
                    Integer.toString(nUpper));
            return;
        }

        m_nLower = nLower;
        m_nUpper = nUpper;
    }

    public void setValue(int nValue)
    {
        // Clamps into [m_nLower, m_nUpper]. For example, with range 50..250, 300 becomes 250 and
        // 20 becomes 50.
        if(nValue < m_nLower)
        {
            m_nValue = m_nLower;
        }
        else if(nValue > m_nUpper)
        {
            m_nValue = m_nUpper;
        }
        else
        {
            m_nValue = nValue;
        }

        int nRange = m_nUpper - m_nLower;
        if(nRange <= 0)
        {
            Trace.logError(
                strings[4],
                strings[3] +
                    Integer.toString(m_nLower) +
                    strings[5] +
                    Integer.toString(m_nUpper));
            return;
        }

        // Integer percentage, rounded down. For example, with range 50..250 and value 100,
        // (50*100)/200 gives 25.
        setPercentValue(((m_nValue - m_nLower) * 100) / nRange);
    }

    /**
     * Any int is accepted. A zero step makes stepIt do nothing, and a negative one moves the value
     * down, still clamped.
     */
    public void setStep(int nValue)
    {
        m_nStep = nValue;
    }

    public void offsetValue(int nValue)
    {
        setValue(m_nValue + nValue);
    }

    public void stepIt()
    {
        setValue(m_nValue + m_nStep);
    }

    public void addListener(ActionListener l)
    {
        // Vector accepts duplicates, so a listener added twice is called twice. removeElement
        // removes only the first match.
        m_vListenerList.addElement(l);
    }

    public void removeListener(ActionListener l)
    {
        m_vListenerList.removeElement(l);
    }

    protected void fireCancelButtonPressed(ActionEvent e)
    {
        int i = 0;
        // size() is read again on each pass, so a listener added while the event is firing is also
        // called. Listeners run in the order they were added, on the thread that fired the event.
        while(i < m_vListenerList.size())
        {
            ((ActionListener) m_vListenerList.elementAt(i)).actionPerformed(e);
            i++;
        }
    }

    /**
     * Lets code in the same package set the cancel flag, and returns the value it set.
     */
    static boolean setCancelFlag(JDialogProgress jdialogprogress, boolean flag)
    {
        jdialogprogress.m_bCancel = flag;
        return flag;
    }

    /**
     * Turns an encoded literal into its character array.
     */
    private static char[] toMaskedChars(String s)
    {
        char[] cs = s.toCharArray();
        if (cs.length < 2)
        {
            cs[0] ^= 0x6e;
        }
        return cs;
    }

    /**
     * Decodes the characters with a repeating five-value key.
     */
    private static String unmask(char[] cs)
    {
        // Position i uses the key chosen by i % 5, so positions 0, 5, 10 share one key. Because
        // XOR reverses itself, applying the same keys twice gives back the input.
        for (int i = 0; i < cs.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 57;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 110;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        // Interning means equal decoded text resolves to one shared String instance.
        return new String(cs).intern();
    }
}
