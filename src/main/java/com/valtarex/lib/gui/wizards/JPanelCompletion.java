/*
 * Builds the final wizard page: a left image column and a right column holding a large header, an
 * optional warning icon beside a status text, a scrollable area for an optional component, and a
 * closing text. The texts, the button mask, the icon's visibility and the optional component all
 * come from the owning wizard through getValue, under keys starting with "Finish". The texts are
 * read once in the constructor, and all of these values are read again each time the page becomes
 * active. Next stays on this page, Back goes to the wizard's previous page, and Finish is always
 * allowed.
 */
package com.valtarex.lib.gui.wizards;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.gui.components.JWrappingLabel;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class JPanelCompletion
    extends JPanel
    implements InterfaceWizardPanel
{
    public static final String CNAME = "JPanelCompletion";
    static ResourceManager      res = ResourceManager.getManager(
        "com.valtarex.lib.gui.wizards.Res");

    /**
     * Image for the left column. jbInit sets it to the bundled default, and the constructor
     * replaces it when its icon argument is non-null.
     */
    ImageIcon m_iiCompletion;
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JPanel jPanelLeft = new JPanel();
    JPanel jPanelRight = new JPanel();
    JLabel jLabelCompletionImage = new JLabel();
    JWrappingLabel jWrappingLabelClose = new JWrappingLabel();
    JWrappingLabel jWrappingLabelStatus = new JWrappingLabel();
    JWrappingLabel jWrappingLabelHeader = new JWrappingLabel();
    GridBagLayout gridBagLayout2 = new GridBagLayout();
    GridBagLayout gridBagLayout3 = new GridBagLayout();
    JPanel jPanelBottomPad = new JPanel();
    JScrollPane jScrollPaneOptionalComponent = new JScrollPane();
    JLabel jLabelExclamation = new JLabel();
    ImageIcon m_iiExclamation;
    /**
     * Wizard that supplies the Finish values and the previous page ID. It must be non-null,
     * because the constructor and onSetActive call it without a check.
     */
    protected JDialogWizard m_dialogWizard = null;
    /**
     * Page ID returned by getID. It is -1 until the constructor stores its argument.
     */
    protected int m_nID = -1;
    protected String m_szTitle = "";

    // constructor
    public JPanelCompletion(JDialogWizard wizard,
                            int nID,
                            String szTitle,
                            ImageIcon iiCompletion) throws ExceptionConstructorFailed
    {

        m_dialogWizard = wizard;
        m_nID = nID;
        m_szTitle = szTitle;

        // Any exception thrown while the layout is built is logged and rethrown as
        // ExceptionConstructorFailed, so the caller never receives a partly built panel.
        try {
            jbInit();
        } catch (Exception ex) {
            Trace.logError("Wizard", "Unable to initialize completion panel");
            throw new ExceptionConstructorFailed();
        }

        // This runs after jbInit on purpose: jbInit installs the default image, so this order lets
        // a caller's icon override it. A null argument keeps the default.
        if (iiCompletion != null) {
            m_iiCompletion = iiCompletion;
            jLabelCompletionImage.setIcon(m_iiCompletion);
        }

        // set wizard properties
        jWrappingLabelHeader.setText((String)m_dialogWizard.getValue("FinishHeader"));
        // Each value is cast to String, so every Finish text key must hold a String or null. The
        // same keys are read again in onSetActive, so changes made later still show up.
        jWrappingLabelStatus.setText((String)m_dialogWizard.getValue(
            "FinishStatus"));
        jWrappingLabelClose.setText((String)m_dialogWizard.getValue("FinishClose"));
    }

    // Component initialization
    void jbInit() throws Exception
    {

        // The theme's "window" color is applied to this panel, both columns, the pad and the
        // scroll viewport, so the whole page shares one background.
        Color windowColor = UIManager.getColor("window");

        // load other bitmaps
        m_iiCompletion = new ImageIcon(JPanelCompletion.class.getResource(
            "welcome.gif"));
        // The warning image is loaded only here. onSetActive only changes the label's visibility.
        m_iiExclamation = new ImageIcon(JPanelCompletion.class.getResource(
            "exclamation.gif"));

        jPanelRight.setLayout(gridBagLayout3);
        jPanelLeft.setLayout(gridBagLayout2);
        jWrappingLabelHeader.setFont(new Font("Dialog", Font.PLAIN, 18));
        jWrappingLabelClose.setText("");
        jLabelCompletionImage.setIcon(m_iiCompletion);
        this.setBackground(windowColor);
        // The whole page has a minimum size of 499 by 337 pixels.
        this.setMinimumSize(new Dimension(499, 337));
        this.setLayout(gridBagLayout1);
        jPanelLeft.setBackground(windowColor);
        jPanelRight.setBackground(windowColor);
        jPanelBottomPad.setBackground(windowColor);
        // This pad has zero size; its height comes only from its 0.5 vertical weight in the page
        // layout below.
        jPanelBottomPad.setMinimumSize(new Dimension(0, 0));
        jPanelBottomPad.setPreferredSize(new Dimension(0, 0));
        jScrollPaneOptionalComponent.getViewport().setBackground(windowColor);
        // With ipady 60 in its constraints below, the scroll pane's 12-pixel preferred height
        // becomes 72 pixels before any spare room is shared out. Its weights of 1.0 then let it
        // take all spare space in the right column.
        jScrollPaneOptionalComponent.setPreferredSize(new Dimension(72, 12));

        jLabelExclamation.setIcon(m_iiExclamation);

        jPanelLeft.add(jLabelCompletionImage,
                       new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                              GridBagConstraints.NORTHWEST,
                                              GridBagConstraints.NONE,
                                              new Insets(0, 0, 0, 0), 0, 0));

        // Right column grid: the header spans both columns of row 0, the warning icon and the
        // status text share row 1, the optional component spans row 2, and the closing text spans
        // row 3.
        jPanelRight.add(jWrappingLabelHeader,
                        new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,
                                               GridBagConstraints.NORTHWEST,
                                               GridBagConstraints.BOTH,
                                               new Insets(12, 12, 0, 12), 0,
                                               0));
        // The icon sits in column 0 with no fill, so when visible it keeps its natural size to the
        // left of the status text in column 1.
        jPanelRight.add(jLabelExclamation,
                        new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                               GridBagConstraints.NORTHWEST,
                                               GridBagConstraints.NONE,
                                               new Insets(12, 12, 0, 0), 0,
                                               0));
        jPanelRight.add(jScrollPaneOptionalComponent,
                        new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0,
                                               GridBagConstraints.CENTER,
                                               GridBagConstraints.BOTH,
                                               new Insets(12, 12, 12, 12), 0,
                                               60));
        jPanelRight.add(jWrappingLabelClose,
                        new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0,
                                               GridBagConstraints.NORTHWEST,
                                               GridBagConstraints.HORIZONTAL,
                                               new Insets(0, 12, 12, 12), 0,
                                               0));
        jPanelRight.add(jWrappingLabelStatus,
                        new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                                               GridBagConstraints.NORTHWEST,
                                               GridBagConstraints.BOTH,
                                               new Insets(12, 12, 0, 12), 0,
                                               0));
        // The image sits in column 1 and the right panel in column 2. Only the right panel has
        // horizontal weight (0.5), so extra width goes to the text side while the image keeps its
        // size.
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
        // The pad in row 2 carries the only vertical weight, so extra height collects below both
        // columns and keeps them at the top.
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
        // The update is posted with invokeLater, so it runs on the Swing event thread after events
        // already queued. Every Finish value is therefore read when it runs, not when onSetActive
        // was called.
        SwingUtilities.invokeLater(
        new Runnable() {
            public void run(){
                Trace.logInfo("Wizard Completion", "onSetActive");

                // set the wizard buttons
                Integer integerFinishButtons = (Integer)m_dialogWizard.getValue(
                    "FinishButtons");
                // Without a "FinishButtons" Integer, the page shows Finish and Cancel (0x0004 |
                // 0x0008 = 12) with Finish as the default. Otherwise the stored mask is passed
                // unchanged both as the visible buttons and as the default button.
                if (integerFinishButtons == null) {
                    m_dialogWizard.setWizardButtons(JWizardButton.FINISH | JWizardButton.CANCEL);
                    m_dialogWizard.setDefaultButton(JWizardButton.FINISH);
                } else {
                    int nButtons = integerFinishButtons.intValue();
                    m_dialogWizard.setWizardButtons(nButtons);
                    m_dialogWizard.setDefaultButton(nButtons);
                }

                // the exclamation image is shown only when "FinishExclamation" is Boolean.TRUE
                Boolean bShowExclamation = (Boolean)m_dialogWizard.getValue(
                    "FinishExclamation");
                if (bShowExclamation != null && bShowExclamation.booleanValue() == true) {
                    jLabelExclamation.setVisible(true);
                } else {
                    jLabelExclamation.setVisible(false);
                }

                // optional component
                Component component = (Component)m_dialogWizard.getValue("FinishComponent");
                // With no component, the border is removed and a one-space label replaces whatever
                // an earlier activation put in the viewport, so a component from a previous visit
                // does not linger.
                if (component == null) {
                    jScrollPaneOptionalComponent.setBorder(BorderFactory.createEmptyBorder());
                    jScrollPaneOptionalComponent.setViewportView(new JLabel(" ")); // this is a hack to clear it out
                } else {
                    // A supplied component gets a black line border and becomes the scroll pane's
                    // view, so content larger than the area can be scrolled.
                    jScrollPaneOptionalComponent.setBorder(BorderFactory.createLineBorder(Color.black));
                    jScrollPaneOptionalComponent.setViewportView(component);
                }

                // The texts are reapplied on each activation, so values stored in the wizard after
                // construction appear here.
                jWrappingLabelHeader.setText((String)m_dialogWizard.getValue("FinishHeader"));
                jWrappingLabelStatus.setText((String)m_dialogWizard.getValue("FinishStatus"));
                jWrappingLabelClose.setText((String)m_dialogWizard.getValue("FinishClose"));
            }
        });
    }

    public int onNext()
    {
        return -1; // default action is to remain on this page
    }

    public int onBack()
    {
        // Back leads to whatever page ID the wizard reports as previous, not to a fixed page.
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
