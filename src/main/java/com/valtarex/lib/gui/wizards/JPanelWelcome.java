/*
 * Builds the first wizard page: a left image column beside a large welcome text, an introductory
 * text and a localized hint to continue. The constructor stores the page ID, the fixed ID to go to
 * on Next and the title, builds the layout, applies the caller's icon and texts, then calls pack
 * on the wizard. When shown, the page offers Next and Cancel with Next as the default. Back goes
 * to the wizard's previous page, and Finish is always allowed.
 */
package com.valtarex.lib.gui.wizards;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.gui.components.JWrappingLabel;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class JPanelWelcome
    extends JPanel
    implements InterfaceWizardPanel
{
    public static final String CNAME = "JPanelWelcome";
    /**
     * Resource bundle used to look up the localized "continue" hint.
     */
    static ResourceManager      res = ResourceManager.getManager(
        "com.valtarex.lib.gui.wizards.Res");

    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JPanel jPanelLeft = new JPanel();
    JPanel jPanelRight = new JPanel();
    JLabel jLabelWelcomeImage = new JLabel();
    JLabel jLabelContinueMessage = new JLabel();
    JWrappingLabel jTextAreaIntroMessage = new JWrappingLabel();
    JWrappingLabel jTextAreaWelcomeMessage = new JWrappingLabel();
    GridBagLayout gridBagLayout2 = new GridBagLayout();
    GridBagLayout gridBagLayout3 = new GridBagLayout();
    JPanel jPanelBottomPad = new JPanel();
    /**
     * Image for the left column: the bundled default from jbInit, unless the constructor receives
     * a non-null icon.
     */
    ImageIcon      m_iiWelcome;

    private JDialogWizard m_dialogWizard = null;
    private int           m_nID = -1;
    /**
     * ID returned by onNext. It is fixed at construction, so Next always leads to the same page.
     */
    private int           m_nNextID = -1;
    private String        m_szTitle = "";

    // constructor
    public JPanelWelcome(JDialogWizard wizard, int nID, int nNextID,
                         String szTitle, String szWelcome, String szIntro,
                         ImageIcon iiWelcome) throws ExceptionConstructorFailed
    {
        m_dialogWizard = wizard;
        m_nID = nID;
        m_nNextID = nNextID;
        m_szTitle = szTitle;
        // Any exception while the layout is built is logged and rethrown as
        // ExceptionConstructorFailed.
        try {
            this.jbInit();
        } catch (Exception ex) {
            Trace.logError("Wizard", "Unable to initialize welcome panel");
            throw new ExceptionConstructorFailed();
        }

        // This comes after jbInit so that the caller's icon replaces the default; a null argument
        // keeps the default.
        if (iiWelcome != null) {
            m_iiWelcome = iiWelcome;
            jLabelWelcomeImage.setIcon(m_iiWelcome);
        }

        // set wizard properties
        jTextAreaWelcomeMessage.setText(szWelcome);
        jTextAreaIntroMessage.setText(szIntro);
        // pack is called only after both texts are set, so any sizing it does uses the final texts
        // rather than the empty strings set in jbInit.
        m_dialogWizard.pack();
    }

    // Component initialization
    void jbInit() throws Exception
    {
        Color windowColor = UIManager.getColor("window");
        m_iiWelcome = new ImageIcon(JPanelWelcome.class.getResource(
            "welcome.gif"));

        jPanelRight.setLayout(gridBagLayout3);
        jPanelLeft.setLayout(gridBagLayout2);
        // Both texts start empty, with word wrapping on and editing off; the constructor fills
        // them in afterwards.
        jTextAreaWelcomeMessage.setText("");
        jTextAreaWelcomeMessage.setLineWrap(true);
        jTextAreaWelcomeMessage.setWrapStyleWord(true);
        // The welcome text uses an 18-point font and the intro text a 12-point one, giving a
        // heading size and a body size.
        jTextAreaWelcomeMessage.setFont(new Font("Dialog", Font.PLAIN, 18));
        jTextAreaWelcomeMessage.setEditable(false);
        jTextAreaIntroMessage.setFont(new Font("Dialog", Font.PLAIN, 12));
        jTextAreaIntroMessage.setEditable(false);
        jTextAreaIntroMessage.setText("");
        jTextAreaIntroMessage.setLineWrap(true);
        jTextAreaIntroMessage.setWrapStyleWord(true);
        // The hint is looked up by key in the resource bundle, so its wording depends on the
        // locale's resources.
        jLabelContinueMessage.setText(res.getString("JPanelWelcome_To_continue_click"));
        jLabelWelcomeImage.setIcon(m_iiWelcome);
        this.setBackground(windowColor);
        // This 499 by 337 minimum is the same as the completion page's.
        this.setMinimumSize(new Dimension(499, 337));
        this.setLayout(gridBagLayout1);
        jPanelLeft.setBackground(windowColor);
        jPanelRight.setBackground(windowColor);
        jPanelBottomPad.setBackground(windowColor);
        jPanelBottomPad.setMinimumSize(new Dimension(0, 0));
        jPanelBottomPad.setPreferredSize(new Dimension(0, 0));
        // The image in column 1 has no weight and keeps its size; the right panel in column 2
        // takes all spare width through its 0.5 horizontal weight.
        this.add(jPanelLeft,
                 new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                                        GridBagConstraints.NORTHWEST,
                                        GridBagConstraints.NONE,
                                        new Insets(0, 0, 0, 0), 0, 0));
        this.add(jPanelRight,
                 new GridBagConstraints(2, 0, 1, 1, 0.5, 0.0,
                                        GridBagConstraints.WEST,
                                        GridBagConstraints.BOTH,
                                        new Insets(0, 0, 0, 0), 0, 0));
        jPanelLeft.add(jLabelWelcomeImage,
                       new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                              GridBagConstraints.NORTHWEST,
                                              GridBagConstraints.NONE,
                                              new Insets(0, 0, 0, 0), 0, 0));
        // Right column rows are welcome text (0), intro (1) and continue hint (3), with row 2
        // empty. The intro's 0.5 vertical weight gives it the spare height, which pushes the hint
        // to the bottom.
        jPanelRight.add(jLabelContinueMessage,
                        new GridBagConstraints(0, 3, 1, 1, 0.5, 0.0,
                                               GridBagConstraints.NORTHWEST,
                                               GridBagConstraints.NONE,
                                               new Insets(0, 12, 12, 12), 0,
                                               0));
        jPanelRight.add(jTextAreaIntroMessage,
                        new GridBagConstraints(0, 1, 1, 1, 0.0, 0.5,
                                               GridBagConstraints.NORTHWEST,
                                               GridBagConstraints.BOTH,
                                               new Insets(12, 12, 0, 12), 0,
                                               0));
        jPanelRight.add(jTextAreaWelcomeMessage,
                        new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                               GridBagConstraints.WEST,
                                               GridBagConstraints.BOTH,
                                               new Insets(12, 12, 0, 12), 0,
                                               0));
        // The zero-size pad in row 2 holds the page's only vertical weight, so extra height
        // collects below both columns.
        this.add(jPanelBottomPad,
                 new GridBagConstraints(0, 2, 2, 1, 0.0, 0.5,
                                        GridBagConstraints.SOUTH,
                                        GridBagConstraints.NONE,
                                        new Insets(0, 0, 0, 0), 0, 0));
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
        // The change is deferred with invokeLater so that it runs on the Swing event thread after
        // events already queued.
        SwingUtilities.invokeLater(
        new Runnable() {
            // Logs the activation, then shows Next and Cancel (0x0002 | 0x0008 = 10) with Next as
            // the default.
            public void run(){
                Trace.logInfo("Wizard Welcome", "onSetActive");

                // set the wizard buttons
                m_dialogWizard.setWizardButtons(JWizardButton.NEXT | JWizardButton.CANCEL);
                m_dialogWizard.setDefaultButton(JWizardButton.NEXT);
            }
        });
    }

    public int onNext()
    {
        return m_nNextID;
    }

    public int onBack()
    {
        // Back leads to whatever page the wizard reports as previous.
        return m_dialogWizard.getPreviousPageID();
    }

    public boolean onFinish()
    {
        return true; // default action is to finish
    }

    public void onDestroy()
    {
    }
}
