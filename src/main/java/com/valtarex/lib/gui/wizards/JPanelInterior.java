/*
 * Wraps a single wizard page below a header strip that shows a title, a message and an icon, with
 * an etched line between header and page. setComponentPanel places the page once into a CardLayout
 * container under its ID, and each lifecycle call on this panel is then forwarded to that page.
 * Until a page is set, the forwarding methods return fixed defaults: an empty title, ID -1, -1
 * from Next and Back, and true from Finish. getPreferredSize keeps the panel at least 499 by 311
 * pixels.
 */
package com.valtarex.lib.gui.wizards;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionAlreadyExists;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.gui.components.JWrappingLabel;

import java.awt.CardLayout;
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
import javax.swing.UIManager;

public class JPanelInterior
    extends JPanel
    implements InterfaceWizardPanel
{
    /**
     * Minimum preferred size values. getPreferredSize applies the same numbers, written as
     * literals.
     */
    public static final int PREFERRED_WIDTH = 499;
    public static final int PREFERRED_HEIGHT = 311;

    JLabel jLabelHeaderIcon = new JLabel();
    JWrappingLabel jLabelHeaderMessage = new JWrappingLabel();
    GridBagLayout gridBagLayout2 = new GridBagLayout();
    JLabel jLabelHeaderTitle = new JLabel();
    JPanel jPanelDividerTop = new JPanel();
    JPanel jPanelWizardHeader = new JPanel();
    /**
     * Page container using CardLayout. It holds at most one page, since setComponentPanel refuses
     * a second.
     */
    JPanel JPanelWizardPage = new JPanel();
    CardLayout cardLayout1 = new CardLayout();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    /**
     * Header icon. jbInit loads the bundled default, and setComponentPanel replaces it only when
     * given a non-null icon.
     */
    ImageIcon      m_iiHeader;

    // constructor
    public JPanelInterior() throws ExceptionConstructorFailed
    {
        // Any exception while the layout is built is logged and rethrown as
        // ExceptionConstructorFailed.
        try {
            this.jbInit();
        } catch (Exception ex) {
            Trace.logError("Wizard", "Unable to initialize interior panel");
            throw new ExceptionConstructorFailed();
        }
    }

    // Component initialization
    void jbInit() throws Exception
    {
        m_iiHeader = new ImageIcon(JPanelInterior.class.getResource("wizard_unit.gif"));

        jPanelWizardHeader.setBackground(UIManager.getColor("window"));
        jPanelWizardHeader.setMinimumSize(new Dimension(499, 58));
        jPanelWizardHeader.setLayout(gridBagLayout2);
        // A strip 2 pixels high with an etched border that fills the full width between header and
        // page.
        jPanelDividerTop.setMinimumSize(new Dimension(14, 2));
        jPanelDividerTop.setPreferredSize(new Dimension(14, 2));
        jPanelDividerTop.setBorder(BorderFactory.createEtchedBorder());
        // Placeholder texts stay visible until setComponentPanel supplies the real title and
        // message.
        jLabelHeaderTitle.setText("Header Title");
        jLabelHeaderTitle.setFont(new Font("Dialog", Font.BOLD, 12));
        jLabelHeaderMessage.setText("Header Message");
        jLabelHeaderIcon.setMinimumSize(new Dimension(49, 49));
        jLabelHeaderIcon.setIcon(m_iiHeader);
        JPanelWizardPage.setLayout(cardLayout1);
        this.setLayout(gridBagLayout1);
        // Header grid: the title is in row 0 and the message in row 1 of column 0, and the icon
        // spans both rows in column 1 on the right. The message's 0.5 horizontal weight gives the
        // spare width to the text column.
        jPanelWizardHeader.add(jLabelHeaderTitle,
                               new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL,
                new Insets(12, 12, 0, 12), 0, 0));
        jPanelWizardHeader.add(jLabelHeaderMessage,
                               new GridBagConstraints(0, 1, 1, 1, 0.5, 0.0,
                GridBagConstraints.WEST,
                GridBagConstraints.BOTH,
                new Insets(2, 24, 12, 12), 0, 0));
        jPanelWizardHeader.add(jLabelHeaderIcon,
                               new GridBagConstraints(1, 0, 1, 2, 0.0, 0.0,
                GridBagConstraints.EAST,
                GridBagConstraints.NONE,
                new Insets(12, 12, 12, 12), 0, 0));
        // Rows run header (0), divider (1), page (2). Only the page has weights, so it absorbs all
        // extra space while the header and divider keep their natural height.
        this.add(JPanelWizardPage,
                 new GridBagConstraints(0, 2, 1, 1, 0.5, 0.5,
                                        GridBagConstraints.NORTHWEST,
                                        GridBagConstraints.BOTH,
                                        new Insets(12, 12, 11, 11), 0, 0));
        this.add(jPanelDividerTop,
                 new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                        GridBagConstraints.CENTER,
                                        GridBagConstraints.BOTH,
                                        new Insets(0, 0, 0, 0), 0, 0));
        this.add(jPanelWizardHeader,
                 new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                        GridBagConstraints.NORTH,
                                        GridBagConstraints.BOTH,
                                        new Insets(0, 0, 0, 0), 0, 0));
    }

    public void setComponentPanel(String szHeaderTitle,
                                  String szHeaderMessage,
                                  ImageIcon iiHeader,
                                  InterfaceWizardPanel wizpage) throws ExceptionAlreadyExists
    {
        // Only one page is allowed. A second call throws ExceptionAlreadyExists and leaves the
        // existing page and header unchanged.
        Component pages[] = JPanelWizardPage.getComponents();
        if (pages.length > 0) {
            throw new ExceptionAlreadyExists();
        }

        // The page must also be a JPanel; otherwise this cast throws ClassCastException before
        // anything is added.
        JPanel panel = (JPanel)wizpage;
        // The card name is the page's ID as text; for example, ID 3 becomes "3".
        String szPageName = Integer.toString(wizpage.getID());
        JPanelWizardPage.add(szPageName, panel);
        jLabelHeaderTitle.setText(szHeaderTitle);
        jLabelHeaderMessage.setText(szHeaderMessage);

        // set it if provided, or use default if not
        if (iiHeader != null) {
            m_iiHeader = iiHeader;
            jLabelHeaderIcon.setIcon(m_iiHeader);
        }
    }

    public String getTitle()
    {
        Component pages[] = JPanelWizardPage.getComponents();
        if (pages.length > 0) {
            // pages[0] is the page added by setComponentPanel. Each forwarding method below
            // repeats this lookup and falls back to its own default when the container is empty.
            InterfaceWizardPanel wizpage = (InterfaceWizardPanel)pages[0];
            return wizpage.getTitle();
        }

        return "";
    }

    public int getID()
    {
        Component pages[] = JPanelWizardPage.getComponents();
        if (pages.length > 0) {
            InterfaceWizardPanel wizpage = (InterfaceWizardPanel)pages[0];
            return wizpage.getID();
        }

        // Without a page, -1 is returned as the ID.
        return -1;
    }

    public void onInit()
    {
        Component pages[] = JPanelWizardPage.getComponents();
        if (pages.length > 0) {
            InterfaceWizardPanel wizpage = (InterfaceWizardPanel)pages[0];
            wizpage.onInit();
        }
    }

    public void onSetActive()
    {
        Component pages[] = JPanelWizardPage.getComponents();
        if (pages.length > 0) {
            InterfaceWizardPanel wizpage = (InterfaceWizardPanel)pages[0];
            wizpage.onSetActive();
        }
    }

    public int onNext()
    {
        Component pages[] = JPanelWizardPage.getComponents();
        if (pages.length > 0) {
            InterfaceWizardPanel wizpage = (InterfaceWizardPanel)pages[0];
            return wizpage.onNext();
        }

        return -1; // default action is to remain on this page
    }

    public int onBack()
    {
        Component pages[] = JPanelWizardPage.getComponents();
        if (pages.length > 0) {
            InterfaceWizardPanel wizpage = (InterfaceWizardPanel)pages[0];
            return wizpage.onBack();
        }

        return -1; // default action is to remain on this page
    }

    public boolean onFinish()
    {
        Component pages[] = JPanelWizardPage.getComponents();
        if (pages.length > 0) {
            InterfaceWizardPanel wizpage = (InterfaceWizardPanel)pages[0];
            return wizpage.onFinish();
        }

        return true; // default action is to finish
    }

    public void onDestroy()
    {
        Component pages[] = JPanelWizardPage.getComponents();
        if (pages.length > 0) {
            InterfaceWizardPanel wizpage = (InterfaceWizardPanel)pages[0];
            wizpage.onDestroy();
        }
    }

    /**
     * Raises the layout's own preferred size to at least 499 by 311 and passes larger sizes
     * through; for example, 420 by 350 becomes 499 by 350.
     */
    public Dimension getPreferredSize()
    {
        Dimension d = super.getPreferredSize();

        if (d.width < 499) {
            d.width = 499;
        }

        if (d.height < 311) {
            d.height = 311;
        }

        return d;
    }
}
