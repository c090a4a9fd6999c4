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
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
    This <code>InterfaceWizardPanel</code> panel indicates completion of the wizard interaction.
    The left area holds a completion image. The right area holds a header, an exclamation icon
    with a status message, an optional component area and a closing message.
**/
public class JPanelCompletion
    extends JPanel
    implements InterfaceWizardPanel
{
    // | Constants |---------------------------------------------------------------------------------

    public static final String CNAME = lookupDecode(lookupEncode(""));

    // | Static Member Variables |--------------------------------------------------------------------

    /** Resource bundle manager. **/
    static ResourceManager res = ResourceManager.getManager(lookupDecode(lookupEncode("")));

    /** Completion image. **/
    ImageIcon m_iiCompletion;

    // | Member Variables |--------------------------------------------------------------------------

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

    /** Exclamation image. **/
    ImageIcon m_iiExclamation;

    /** The wizard dialog which owns this panel. **/
    protected JDialogWizard m_dialogWizard = null;

    /** This wizard panel's unique identifier. **/
    protected int m_nID = -1;

    /** Wizard panel title. **/
    protected String m_szTitle = "";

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
            /* [7]: */ lookupDecode(lookupEncode("")),
            /* [8]: */ lookupDecode(lookupEncode("")),
    };

    // | Constructor |-------------------------------------------------------------------------------

    /**
        <code>JPanelCompletion</code> constructor.

        @param dialogWizard <code>JDialogWizard</code> object which owns this panel.
        @param nID The ID for this panel.
        @param szTitle The panel title.
        @param iiCompletion The completion image, or <code>null</code> for the default.

        @throws ExceptionConstructorFailed
    **/
    public JPanelCompletion(JDialogWizard dialogWizard,
                            int nID,
                            String szTitle,
                            ImageIcon iiCompletion)
        throws ExceptionConstructorFailed
    {
        super();
        
        // Capture arguments:
        m_dialogWizard = dialogWizard;
        m_nID = nID;
        m_szTitle = szTitle;
        
        try {
            // Initialize the component:
            initComponents();
        }
        catch (Exception e) {
            Trace.logError(lookupStrings[4], lookupStrings[3]);
            
            // Rethrow as <code>ExceptionConstructorFailed</code> exception.
            throw new ExceptionConstructorFailed();
        }
        
        try {
            if (iiCompletion != null) {
                m_iiCompletion = iiCompletion;
            }
        }
        catch (Exception e) {
            throw e;
        }
        
        // Set the text from the wizard's values:
        jWrappingLabelHeader.setText((String) m_dialogWizard.getValue(lookupStrings[1]));
        jWrappingLabelStatus.setText((String) m_dialogWizard.getValue(lookupStrings[2]));
        jWrappingLabelClose.setText((String) m_dialogWizard.getValue(lookupStrings[0]));
    }

    // | Panel Initialize |--------------------------------------------------------------------------

    /**
        Panel initializer.

        @exception Exception Failed to initialize JPanel.
    **/
    void initComponents()
         throws Exception
    {
        final int sf = JDialogWizard.shortCircuitFlag;
        final Color background = UIManager.getColor(lookupStrings[8]);

        // Initialize the icons:
        m_iiCompletion = new ImageIcon(JPanelCompletion.class.getResource(lookupStrings[6]));
        m_iiExclamation = new ImageIcon(JPanelCompletion.class.getResource(lookupStrings[7]));

        // Create a GridBagLayout:
        jPanelRight.setLayout(gridBagLayout3);

        // Create a GridBagLayout:
        jPanelLeft.setLayout(gridBagLayout2);

        // Set up the header:
        jWrappingLabelHeader.setFont(new Font(lookupStrings[5], 0, 18));

        // Set up the closing message:
        jWrappingLabelClose.setText("");

        // Set up the completion image:
        jLabelCompletionImage.setIcon(m_iiCompletion);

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

        // Set up the optional component padding area:
        jScrollPaneOptionalComponent.getViewport().setBackground(background);
        jScrollPaneOptionalComponent.setPreferredSize(new Dimension(72, 12));

        // Set up the exclamation icon:
        jLabelExclamation.setIcon(m_iiExclamation);

        // --- Layout the components:

        // + (left) Completion image
        jPanelLeft.add(jLabelCompletionImage,
                       new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                              GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0,
                                              0));

        // + (right) Header
        jPanelRight.add(jWrappingLabelHeader,
                        new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                               GridBagConstraints.BOTH,
                                               new Insets(12, 12, 0, 12), 0, 0));

        // + (right) Exclamation icon (provide easier visual identification)
        jPanelRight.add(jLabelExclamation,
                        new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                               GridBagConstraints.NONE, new Insets(12, 12, 0, 0), 0,
                                               0));

        // (right) Option for height padding of this component area
        jPanelRight.add(jScrollPaneOptionalComponent,
                        new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                                               GridBagConstraints.BOTH, new Insets(12, 12, 12, 12),
                                               0, 60));

        // + (right) Close message
        jPanelRight.add(jWrappingLabelClose,
                        new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                               GridBagConstraints.HORIZONTAL,
                                               new Insets(0, 12, 12, 12), 0, 0));

        // + (right) Status Message
        jPanelRight.add(jWrappingLabelStatus,
                        new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                               GridBagConstraints.BOTH,
                                               new Insets(12, 12, 0, 12), 0, 0));

        // Add the (left) completion panel
        add(jPanelLeft,
            new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                                   GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        // Add the (right) panel
        add(jPanelRight,
            new GridBagConstraints(2, 0, 1, 1, 0.5, 0.0, GridBagConstraints.WEST,
                                   GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        // Add the bottom padding panel
        add(jPanelBottomPad,
            new GridBagConstraints(0, 2, 2, 1, 0.0, 0.5, GridBagConstraints.SOUTH,
                                   GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        // Shared flag counter update:
        if (sf != 0) {
            int count = JDialogCentered.shortCircuitCount;
            count++;
            JDialogCentered.shortCircuitCount = count;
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
        SwingUtilities.invokeLater(new PanelCompletionUpdater(this));
    }

    /**
        Return the ID of the next panel. This panel cannot go to next, so it just returns
        <code>-1</code>.

        @return <code>-1</code>.
    **/
    @Override
    public int onNext()
    {
        return -1;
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

    // | Helpers |-----------------------------------------------------------------------------------

    private static char[] lookupEncode(String s) {
        char[] c = s.toCharArray();
        if (c.length < 2)
            c[0] ^= 'A';
        return c;
    }

    private static String lookupDecode(char[] c) {
        char[] b = c;
        int len = c.length;
        for (int i = 0; i < len; ++i) {
            switch (i % 5) {
                case 0: b[i] ^= 'd';
                        break;
                case 1: b[i] ^= 'f';
                        break;
                case 2: b[i] ^= 0x02;
                        break;
                case 3: b[i] ^= '+';
                        break;
                default:
                    b[i] ^= 'A';
            }
        }
        return new String(b).intern();
    }
}
