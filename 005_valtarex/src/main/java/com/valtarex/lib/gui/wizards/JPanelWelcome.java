package com.valtarex.lib.gui.wizards;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.gui.components.JWrappingLabel;
import com.valtarex.lib.gui.dialogs.JDialogCentered;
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

/**
    This <code>InterfaceWizardPanel</code> panel provides the "Welcome" GUI. The panel on the left
    holds the welcome image. The panel on the right holds the welcome message, the introductory
    message and a "continue" message at the bottom.
**/
public class JPanelWelcome
    extends JPanel
    implements InterfaceWizardPanel
{
    // | Constants |---------------------------------------------------------------------------------

    public static final String CNAME = lookupDecode(lookupEncode(""));

    // | Static Member Variables |--------------------------------------------------------------------

    /** Resource bundle manager. **/
    static ResourceManager res = ResourceManager.getManager(lookupDecode(lookupEncode("")));

    // | Member Variables |--------------------------------------------------------------------------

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

    /** Welcome image. **/
    ImageIcon m_iiWelcome;
    
    /** The wizard dialog which owns this panel. **/
    private JDialogWizard m_dialogWizard = null;
    
    /** This wizard panel's unique identifier. **/
    private int m_nID = -1;

    /** ID of the next panel following this wizard panel. **/
    private int m_nNextID = -1;
    
    /** Wizard panel title. **/
    private String m_szTitle = "";

    // | Lookup Table |------------------------------------------------------------------------------

    /** Look-up table. **/
    private static final String[] lookupStrings = new String[] {
            /* [0]: */ lookupDecode(lookupEncode("")),
            /* [1]: */ lookupDecode(lookupEncode("")),
            /* [2]: */ lookupDecode(lookupEncode("")),
            /* [3]: */ lookupDecode(lookupEncode("")),
            /* [4]: */ lookupDecode(lookupEncode("")),
            /* [5]: */ lookupDecode(lookupEncode("")),
            /* [6]: */ lookupDecode(lookupEncode("")),
    };

    // | Constructor |-------------------------------------------------------------------------------

    /**
        <code>JPanelWelcome</code> constructor.

        @param dialogWizard <code>JDialogWizard</code> object which owns this panel.
        @param nID The ID for this panel.
        @param nNextID Page following this page.
        @param szTitle The panel title.
        @param szWelcomeMessage The welcome message shown in the right panel.
        @param szIntroMessage The introductory message shown in the right panel.
        @param iiWelcome The welcome image, or <code>null</code> for the default.

        @throws ExceptionConstructorFailed
    **/
    public JPanelWelcome(JDialogWizard dialogWizard,
                         int nID,
                         int nNextID,
                         String szTitle,
                         String szWelcomeMessage,
                         String szIntroMessage,
                         ImageIcon iiWelcome)
        throws ExceptionConstructorFailed
    {
        super();
        
        // Capture arguments:
        m_dialogWizard = dialogWizard;
        m_nID = nID;
        m_nNextID = nNextID;
        m_szTitle = szTitle;
        
        try {
            // Initialize the panel
            initComponents();
        }
        catch (Exception e) {
            Trace.logError(lookupStrings[0], lookupStrings[1]);
            
            // Rethrow as constructor failed exception.
            throw new ExceptionConstructorFailed();
        }
        
        // Capture extra parameters
        try {
            if (iiWelcome != null) {
                m_iiWelcome = iiWelcome;
                jLabelWelcomeImage.setIcon(m_iiWelcome);
            }
        }
        catch (Exception e) {
            throw e;
        }
        
        // Set the text:
        jTextAreaWelcomeMessage.setText(szWelcomeMessage);
        jTextAreaIntroMessage.setText(szIntroMessage);

        m_dialogWizard.pack();
    }

    // | Panel Initialize |--------------------------------------------------------------------------

    /**
        Panel initializer.

        @exception Exception Failed to initialize JPanel.
    **/
    void initComponents()
        throws Exception
    {
        int sf = JDialogWizard.shortCircuitFlag;
        final Color background = UIManager.getColor(lookupStrings[2]);

        try {
            // Initialize the icon:
            m_iiWelcome = new ImageIcon(JPanelWelcome.class.getResource(lookupStrings[5]));

            // Create a GridBagLayout:
            jPanelRight.setLayout(gridBagLayout3);

            // Create a GridBagLayout:
            jPanelLeft.setLayout(gridBagLayout2);

            // Set up the welcome message:
            jTextAreaWelcomeMessage.setText("");
            jTextAreaWelcomeMessage.setLineWrap(true);
            jTextAreaWelcomeMessage.setWrapStyleWord(true);
            jTextAreaWelcomeMessage.setFont(new Font(lookupStrings[6], 0, 18));
            jTextAreaWelcomeMessage.setEditable(false);

            // Set up the intro message:
            jTextAreaIntroMessage.setFont(new Font(lookupStrings[4], 0, 12));
            jTextAreaIntroMessage.setEditable(false);
            jTextAreaIntroMessage.setText("");
            jTextAreaIntroMessage.setLineWrap(true);
            jTextAreaIntroMessage.setWrapStyleWord(true);

            // Set up the continue text:
            jLabelContinueMessage.setText(res.getString(lookupStrings[3]));

            // Set up the welcome image:
            jLabelWelcomeImage.setIcon(m_iiWelcome);

            // Set the background color:
            setBackground(background);

            // Overall panel size:
            setMinimumSize(new Dimension(499, 337));

            // Create a GridBagLayout:
            setLayout(gridBagLayout1);

            jPanelLeft.setBackground(background);
            jPanelRight.setBackground(background);

            // Set up the bottom padding panel (used to force top alignment of components):
            jPanelBottomPad.setBackground(background);
            jPanelBottomPad.setMinimumSize(new Dimension(0, 0));
            jPanelBottomPad.setPreferredSize(new Dimension(0, 0));

            // --- Layout the components:

            // + (left) first panel: Welcome image:
            add(jPanelLeft,
                new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                       GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

            // + (right) second panel:
            add(jPanelRight,
                new GridBagConstraints(2, 0, 1, 1, 0.5, 0.0, GridBagConstraints.WEST,
                                       GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

            // + (left) Welcome image:
            jPanelLeft.add(jLabelWelcomeImage,
                           new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                                  GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0,
                                                  0));

            // + (right, bottom) Continue message:
            jPanelRight.add(jLabelContinueMessage,
                            new GridBagConstraints(0, 3, 1, 1, 0.5, 0.0, GridBagConstraints.NORTHWEST,
                                                   GridBagConstraints.NONE,
                                                   new Insets(0, 12, 12, 12), 0, 0));

            // + (right, middle) Intro message:
            jPanelRight.add(jTextAreaIntroMessage,
                            new GridBagConstraints(0, 1, 1, 1, 0.0, 0.5, GridBagConstraints.NORTHWEST,
                                                   GridBagConstraints.BOTH,
                                                   new Insets(12, 12, 0, 12), 0, 0));

            // + (right, top) Welcome message:
            jPanelRight.add(jTextAreaWelcomeMessage,
                            new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                                   GridBagConstraints.BOTH,
                                                   new Insets(12, 12, 0, 12), 0, 0));

            // Add the bottom padding panel
            add(jPanelBottomPad,
                new GridBagConstraints(0, 2, 2, 1, 0.0, 0.5, GridBagConstraints.SOUTH,
                                       GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

            // Shared flag counter update:
            if (JDialogCentered.shortCircuitCount != 0) {
                sf++;
                JDialogWizard.shortCircuitFlag = sf;
            }
        }
        catch (Exception e) {
            throw e;
        }
    }

    // | InterfaceWizardPanel Interface |-------------------------------------------------------------

    /**
        Return the title for this panel.

        @return The title.
    **/
    @Override
    public String getTitle()
    {
        return m_szTitle;
    }
    
    /**
        Return the unique identifier for this panel.

        @return The identifier.
    **/
    @Override
    public int getID()
    {
        return m_nID;
    }
    
    /** One-time initialization for this panel; nothing to do here. **/
    @Override
    public void onInit()
    {
    }
    
    /** Called when this panel is shown. **/
    @Override
    public void onSetActive()
    {
        // Queue the panel update code:
        SwingUtilities.invokeLater(new WelcomeButtonsUpdater(this));
    }
    
    /**
        Return the ID of the next panel that should be shown.

        @return ID of the next panel.
    **/
    @Override
    public int onNext()
    {
        return m_nNextID;
    }

    /**
        Return the ID of the previous panel that was shown.

        @return ID of the previous panel.
    **/
    @Override
    public int onBack()
    {
        return m_dialogWizard.getPreviousPageID();
    }

    /**
        Called when the wizard is finished.

        @return Always <code>true</code>.
    **/
    @Override
    public boolean onFinish()
    {
        return true;
    }

    /** Release resources held by this panel; nothing to do here. **/
    @Override
    public void onDestroy()
    {
    }

    // | Private Helpers |---------------------------------------------------------------------------
    
    /**
        Return the associated <code>JDialogWizard</code> component.
        
        @param panelWelcome The panel.
        
        @return <code>JDialogWizard</code> object.
    **/
    static JDialogWizard getDialogWizard(JPanelWelcome panelWelcome)
    {
        return panelWelcome.m_dialogWizard;
    }
    
    // | Helpers |-----------------------------------------------------------------------------------

    private static char[] lookupEncode(String s) {
        char[] c = s.toCharArray();
        if (c.length < 2)
            c[0] ^= 0x06;
        return c;
    }

    private static String lookupDecode(char[] c) {
        char[] b = c;
        int len = c.length;
        for (int i = 0; i < len; ++i) {
            switch (i % 5) {
                case 0: b[i] ^= 'S';
                        break;
                case 1: b[i] ^= 'R';
                        break;
                case 2: b[i] ^= 0x15;
                        break;
                case 3: b[i] ^= 'A';
                        break;
                default:
                    b[i] ^= 0x06;
            }
        }
        return new String(b).intern();
    }
}
