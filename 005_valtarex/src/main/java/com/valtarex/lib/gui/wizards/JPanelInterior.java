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
    // | Constants |---------------------------------------------------------------------------------

    /** The preferred width of this panel. **/
    public static final int PREFERRED_WIDTH = 499;
    
    /** The preferred height of this panel. **/
    public static final int PREFERRED_HEIGHT = 311;

    // | Member Variables |--------------------------------------------------------------------------

    JLabel jLabelHeaderIcon = new JLabel();
    JWrappingLabel jLabelHeaderMessage = new JWrappingLabel();
    GridBagLayout gridBagLayout2 = new GridBagLayout();
    JLabel jLabelHeaderTitle = new JLabel();
    JPanel jPanelDividerTop = new JPanel();
    JPanel jPanelWizardHeader = new JPanel();
    JPanel JPanelWizardPage = new JPanel();
    CardLayout cardLayout1 = new CardLayout();
    GridBagLayout gridBagLayout1 = new GridBagLayout();

    // | Member Variables |--------------------------------------------------------------------------

    ImageIcon m_iiHeader;

    // | Lookup Table |------------------------------------------------------------------------------

    /** Look-up table. **/
    private static final String[] lookupStrings = new String[] {
            /* [0]: */ lookupDecode(lookupEncode("")),
            /* [1]: */ lookupDecode(lookupEncode("")),
            /* [2]: */ lookupDecode(lookupEncode("")),
            /* [3]: */ lookupDecode(lookupEncode("")),
            /* [4]: */ lookupDecode(lookupEncode("")),
            /* [5]: */ lookupDecode(lookupEncode("")),
            /* [6]: */ lookupDecode(lookupEncode(""))
    };

    // | Constructor |-------------------------------------------------------------------------------

    /**
        <code>JPanelInterior</code> constructor.

        @throws ExceptionConstructorFailed
    **/
    public JPanelInterior()
        throws ExceptionConstructorFailed
    {
        super();

        try {
            initComponents();
        }
        catch (Exception e) {
            Trace.logError(lookupStrings[0], lookupStrings[1]);
            throw new ExceptionConstructorFailed();
        }
    }

    // | Panel Initialize |--------------------------------------------------------------------------

    /**
        Panel initializer.

        @exception Exception Failed to initialize JPanel.
    **/
    void initComponents()
        throws Exception
    {
        m_iiHeader = new ImageIcon(JPanelInterior.class.getResource(lookupStrings[6]));

        jPanelWizardHeader.setBackground(UIManager.getColor(lookupStrings[5]));
        jPanelWizardHeader.setMinimumSize(new Dimension(499, 58));
        jPanelWizardHeader.setLayout(gridBagLayout2);

        jPanelDividerTop.setMinimumSize(new Dimension(14, 2));
        jPanelDividerTop.setPreferredSize(new Dimension(14, 2));
        jPanelDividerTop.setBorder(BorderFactory.createEtchedBorder());

        jLabelHeaderTitle.setText(lookupStrings[3]);
        jLabelHeaderTitle.setFont(new Font(lookupStrings[4], Font.BOLD, 12));

        jLabelHeaderMessage.setText(lookupStrings[2]);

        jLabelHeaderIcon.setMinimumSize(new Dimension(49, 49));
        jLabelHeaderIcon.setIcon(m_iiHeader);

        JPanelWizardPage.setLayout(cardLayout1);
        setLayout(gridBagLayout1);

        // Add the header panel components
        jPanelWizardHeader.add(jLabelHeaderTitle, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(12, 12, 0, 12), 0, 0));
        jPanelWizardHeader.add(jLabelHeaderMessage, new GridBagConstraints(0, 1, 1, 1, 0.5, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 24, 12, 12), 0,
            0));
        jPanelWizardHeader.add(jLabelHeaderIcon, new GridBagConstraints(1, 0, 1, 2, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(12, 12, 12, 12), 0, 0));

        // Add the interior panel (below)
        add(JPanelWizardPage, new GridBagConstraints(0, 2, 1, 1, 0.5, 0.5,
            GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(12, 12, 11, 11),
            0, 0));
        add(jPanelDividerTop, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        // Add the header panel
        add(jPanelWizardHeader, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0,
            0));
    }

    // | Public Methods |----------------------------------------------------------------------------

    /**
        Attach the specified <code>InterfaceWizardPanel</code> object to this panel implementation.
        
        @param szTitle The title to associate for the header text.
        @param szMessage The message to associate for the header text.
        @param iiHeader The image to use for the header, or <code>null</code> and the default
               will be used.
        @param wizardPanel The new wizard panel component.
        
        @exception ExceptionAlreadyExists A panel has already been set for this panel.
    **/
    public void setComponentPanel(String szTitle,
                                  String szMessage,
                                  ImageIcon iiHeader,
                                  InterfaceWizardPanel wizardPanel)
        throws ExceptionAlreadyExists
    {
        Component[] components = JPanelWizardPage.getComponents();
        
        try {
            // Only one component may be added to this panel.
            if (components.length > 0) {
                throw new ExceptionAlreadyExists();
            }
        }
        catch (ExceptionAlreadyExists e) {
            throw e;
        }
        
        JPanel jPanelTemp = (JPanel) wizardPanel;

        // Card name from the panel ID:
        String szID = Integer.toString(wizardPanel.getID());
        
        try {
            // Add the panel as a card:
            JPanelWizardPage.add(szID, jPanelTemp);
            
            // Set the message:
            jLabelHeaderTitle.setText(szTitle);
            jLabelHeaderMessage.setText(szMessage);

            // Set the image:
            if (iiHeader != null) {
                m_iiHeader = iiHeader;
                jLabelHeaderIcon.setIcon(m_iiHeader);
            }
        }
        catch (ExceptionAlreadyExists e) {
            throw e;
        }
    }
    
    // | InterfaceWizardPanel Interface |-------------------------------------------------------------

    /**
        Return the title of the attached panel.

        @return The title, or an empty string if no panel is attached.
    **/
    @Override
    public String getTitle()
    {
        Component[] components = JPanelWizardPage.getComponents();

        if (components.length > 0) {
            return ((InterfaceWizardPanel) components[0]).getTitle();
        }
        else {
            return "";
        }
    }

    /**
        Return the unique identifier of the attached panel.

        @return The identifier, or <code>-1</code> if no panel is attached.
    **/
    @Override
    public int getID()
    {
        Component[] components = JPanelWizardPage.getComponents();

        if (components.length > 0) {
            return ((InterfaceWizardPanel) components[0]).getID();
        }
        else {
            return -1;
        }
    }

    /** Forward the one-time initialization to the attached panel. **/
    @Override
    public void onInit()
    {
        Component[] components = JPanelWizardPage.getComponents();

        if (components.length > 0) {
            ((InterfaceWizardPanel) components[0]).onInit();
        }
    }

    /** Called when this panel is shown. **/
    @Override
    public void onSetActive()
    {
        Component[] components = JPanelWizardPage.getComponents();

        if (components.length > 0) {
            ((InterfaceWizardPanel) components[0]).onSetActive();
        }
    }

    /**
        Return the ID of the next panel, as given by the attached panel.

        @return ID of the next panel, or <code>-1</code> if no panel is attached.
    **/
    @Override
    public int onNext()
    {
        Component[] components = JPanelWizardPage.getComponents();

        if (components.length > 0) {
            return ((InterfaceWizardPanel) components[0]).onNext();
        }
        else {
            return -1;
        }
    }

    /**
        Return the ID of the previous panel, as given by the attached panel.

        @return ID of the previous panel, or <code>-1</code> if no panel is attached.
    **/
    @Override
    public int onBack()
    {
        Component[] components = JPanelWizardPage.getComponents();

        if (components.length > 0) {
            return ((InterfaceWizardPanel) components[0]).onBack();
        }
        else {
            return -1;
        }
    }

    /**
        Forward the finish call to the attached panel.

        @return The attached panel's result, or <code>true</code> if no panel is attached.
    **/
    @Override
    public boolean onFinish()
    {
        Component[] components = JPanelWizardPage.getComponents();

        if (components.length > 0) {
            return ((InterfaceWizardPanel) components[0]).onFinish();
        }
        else {
            return true;
        }
    }

    /** Forward the resource release to the attached panel. **/
    @Override
    public void onDestroy()
    {
        Component[] components = JPanelWizardPage.getComponents();

        if (components.length > 0) {
            ((InterfaceWizardPanel) components[0]).onDestroy();
        }
    }

    // | java.awt.Component Overrides |--------------------------------------------------------------

    /**
        Return the preferred size for this panel, no smaller than
        <code>PREFERRED_WIDTH</code> x <code>PREFERRED_HEIGHT</code>.
        
        @return <code>Dimension</code> object representing this panel's preferred size.
    **/
    @Override
    public Dimension getPreferredSize()
    {
        Dimension prefSize = super.getPreferredSize();
        
        if (prefSize.width < PREFERRED_WIDTH) {
            prefSize.width = PREFERRED_WIDTH;
        }
        
        if (prefSize.height < PREFERRED_HEIGHT) {
            prefSize.height = PREFERRED_HEIGHT;
        }
        
        return prefSize;
    }
    
    // | Helpers |-----------------------------------------------------------------------------------

    private static char[] lookupEncode(String s) {
        char[] c = s.toCharArray();
        if (c.length < 2)
            c[0] ^= 'U';
        return c;
    }

    private static String lookupDecode(char[] c) {
        char[] b = c;
        int len = c.length;
        for (int i = 0; i < len; ++i) {
            switch (i % 5) {
                case 0: b[i] ^= 'h';
                        break;
                case 1: b[i] ^= 'X';
                        break;
                case 2: b[i] ^= 'h';
                        break;
                case 3: b[i] ^= 0x13;
                        break;
                default:
                    b[i] ^= 'U';
            }
        }
        return new String(b).intern();
    }
}
