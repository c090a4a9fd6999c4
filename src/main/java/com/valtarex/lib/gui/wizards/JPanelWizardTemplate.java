package com.valtarex.lib.gui.wizards;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Starting point for a new wizard page: a placeholder button, with Back, Next and Cancel enabled
 * and Next as the default.
 */
public class JPanelWizardTemplate extends JPanel implements InterfaceWizardPanel
{
    JButton jButton1 = new JButton();
    GridBagLayout gridBagLayout1 = new GridBagLayout();

    private JDialogWizard m_dialogWizard = null;
    private int           m_nID = -1;
    private String           m_szTitle = "";

    public JPanelWizardTemplate(JDialogWizard jdialogWizard, int nID, String szTitle) throws ExceptionConstructorFailed
    {
        m_dialogWizard = jdialogWizard;
        m_nID = nID;
        m_szTitle = szTitle;

        try {
            jbInit();
        } catch(Exception ex) {
            Trace.logError("Wizard", "Unable to initialize panel");
            throw new ExceptionConstructorFailed();
        }
        // Unlike the welcome and completion pages, this page calls onInit itself, right after its
        // components are built.
        onInit();
    }

    void jbInit() throws Exception
    {
        jButton1.setText("TODO: Add your controls here");
        this.setLayout(gridBagLayout1);
        // ipady 15 makes the button 15 pixels taller than its preferred height.
        this.add(jButton1, new GridBagConstraints(0, 0, 1, 1, 0.5, 0.5,
            GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE,
                    new Insets(0, 0, 0, 0), 0, 15));
    }

    public String getTitle()
    {
        return m_szTitle;
    }

    public int getID()
    {
        return m_nID;
    }

    public void onInit()
    {
    }
    public void onSetActive()
    {
        SwingUtilities.invokeLater(
        new Runnable() {
            public void run(){
                // TODO -- set any wizard values such as DialogTitle,Header,Close,... that need to change
                m_dialogWizard.setWizardButtons(JWizardButton.BACK | JWizardButton.NEXT | JWizardButton.CANCEL);
                m_dialogWizard.setDefaultButton(JWizardButton.NEXT);
            }
        });
    }
    /**
     * Returning a page ID moves forward. The other pages return -1 to stay on the current page.
     */
    public int onNext()
    {
        // TODO -- do any tests to verify that it is okay to go forward, if so return the ID of the next panel
        return 3; // here put next IDPage
    }
    public int onBack()
    {
        // TODO -- do any tests to verify that it is okay to go back, if so return the ID of the previous panel
        return m_dialogWizard.getPreviousPageID();
    }

    public boolean onFinish()
    {
        // TODO -- do any tests to verify that it is okay to finish, if so return true
        return true;
    }

    public void onDestroy()
    {
    }
}
