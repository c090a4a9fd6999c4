/*
 * Shows a Swing dialog that edits tracing options kept in one static Properties object shared by
 * every instance. The constructor builds the components through initLayout, then copies each
 * option from the shared properties into check boxes, text fields and the filter combo box.
 * saveSettings writes the widget states back under their keys, hands the whole set to
 * Trace.startLogging and disposes the dialog, while close disposes without writing anything.
 * Property keys, values and resource keys come from a static string table filled once when the
 * class loads, and a value read from Assert.state changes several of these steps when it is
 * nonzero.
 */
package com.valtarex.lib.debug;

import com.valtarex.lib.util.ResourceManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Every instance reads and writes the same static property set, so whatever one dialog saves is
 * what the next dialog opened in this JVM shows.
 */
public class JDialogTraceSettings extends JDialog
{
    /**
     * Built through the same two helpers as the string table; it does not index decodedStrings,
     * which is still null at this point in class initialization.
     */
    public static final String CNAME = decodeString(obfuscateChars(""));

    /**
     * Each layout serves one panel: 1 buttons, 2 filters, 3 destination, 4 output fields, 5 panel1
     * and 6 debug level.
     */
    GridBagLayout gridBagLayout5 = new GridBagLayout();
    GridBagLayout gridBagLayout4 = new GridBagLayout();
    GridBagLayout gridBagLayout3 = new GridBagLayout();
    GridBagLayout gridBagLayout2 = new GridBagLayout();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JPanel jPanelButtons = new JPanel();
    JPanel jPanelFilters = new JPanel();
    JPanel jPanelOutputFields = new JPanel();
    JPanel jPanelDestination = new JPanel();
    JButton jButtonCancel = new JButton();
    JButton jButtonOK = new JButton();
    JCheckBox jCheckBoxContext = new JCheckBox();
    JCheckBox jCheckBoxTime = new JCheckBox();
    /**
     * Outer container that goes into the content pane and holds the five sub-panels.
     */
    JPanel panel1 = new JPanel();
    JCheckBox jCheckBoxDate = new JCheckBox();
    JCheckBox jCheckBoxAppendFile = new JCheckBox();
    JCheckBox jCheckBoxOutputFile = new JCheckBox();
    JCheckBox jCheckBoxOutputConsole = new JCheckBox();
    JTextField jTextFieldMessage = new JTextField();
    JTextField jTextFieldContext = new JTextField();
    JTextField jTextFieldContextWidth = new JTextField();
    JLabel jLabelMessage = new JLabel();
    JLabel jLabelContext = new JLabel();
    JLabel jLabelFilter = new JLabel();
    JLabel jLabelContextWidth = new JLabel();
    JComboBox<String> jComboBoxFilter = new JComboBox<String>();
    JPanel jPanelDebugLevel = new JPanel();
    GridBagLayout gridBagLayout6 = new GridBagLayout();
    /**
     * Borders 1 to 4 belong to the destination, output fields, filters and debug level panels; the
     * fourth gets its title after it is created.
     */
    TitledBorder titledBorder1;
    TitledBorder titledBorder2;
    TitledBorder titledBorder3;
    TitledBorder titledBorder4;
    JCheckBox jCheckBoxInfo = new JCheckBox();
    JCheckBox jCheckBoxError = new JCheckBox();
    JCheckBox jCheckBoxStack = new JCheckBox();
    
    /**
     * Static fields initialize in text order, so this runs before decodedStrings is allocated and
     * must not read from it.
     */
    static ResourceManager res = ResourceManager.getManager(decodeString(obfuscateChars("")));

    /**
     * Starts empty, so the first dialog shows only the defaults passed to getProperty; it lives
     * for the whole JVM.
     */
    static Properties m_propertiesTrace = new Properties();

    public JDialogTraceSettings(Frame frame, String title, boolean modal)
    {
        super(frame, title, modal);
        // One snapshot of Assert.state; every nonzero check in the constructor uses this value,
        // not later changes.
        int state = Assert.state;

        try
        {
            // Must run first: it sets every label and border text, and it puts a default into the
            // width field that is overwritten further down.
            initLayout();
            // The order of these three items fixes indices 0, 1 and 2, which the filter selection
            // below relies on.
            jComboBoxFilter.addItem(res.getString(decodedStrings[42]));
            jComboBoxFilter.addItem(res.getString(decodedStrings[38]));
            jComboBoxFilter.addItem(res.getString(decodedStrings[45]));
            // Boolean(String) yields true only when the trimmed text equals "true" ignoring case,
            // so a missing key falls back to the default string and any other text leaves the box
            // cleared.
            Boolean console = new Boolean(m_propertiesTrace.getProperty(decodedStrings[43], decodedStrings[44]).trim());
            jCheckBoxOutputConsole.setSelected(console.booleanValue());

            Boolean fileEnabled = new Boolean(m_propertiesTrace.getProperty(decodedStrings[41], decodedStrings[31]).trim());
            jCheckBoxOutputFile.setSelected(fileEnabled.booleanValue());

            Boolean appendEnabled = new Boolean(m_propertiesTrace.getProperty(decodedStrings[24], decodedStrings[34]).trim());
            jCheckBoxAppendFile.setSelected(appendEnabled.booleanValue());

            Boolean info = new Boolean(m_propertiesTrace.getProperty(decodedStrings[49], decodedStrings[28]).trim());
            jCheckBoxInfo.setSelected(info.booleanValue());

            Boolean error = new Boolean(m_propertiesTrace.getProperty(decodedStrings[40], decodedStrings[26]).trim());
            jCheckBoxError.setSelected(error.booleanValue());

            Boolean stack = new Boolean(m_propertiesTrace.getProperty(decodedStrings[32], decodedStrings[47]).trim());
            jCheckBoxStack.setSelected(stack.booleanValue());

            // Default "" means an absent key empties the width field, always replacing the text
            // initLayout put there.
            String contextWidth = m_propertiesTrace.getProperty(decodedStrings[37], "").trim();
            // The header is one string of tokens; each of the three checks below looks for its own
            // token as a substring, so token order and separators do not matter.
            String outputHeader = m_propertiesTrace.getProperty(decodedStrings[39], decodedStrings[35]).trim();

            jTextFieldContextWidth.setText(contextWidth);

            // a nonzero state always leaves the check boxes cleared
            if (outputHeader.indexOf(decodedStrings[46]) != -1) {
               jCheckBoxDate.setSelected(true);
               if (state != 0)
                  jCheckBoxDate.setSelected(false);
            } else {
               jCheckBoxDate.setSelected(false);
            }

            if (outputHeader.indexOf(decodedStrings[23]) != -1) {
               jCheckBoxTime.setSelected(true);
               if (state != 0)
                  jCheckBoxTime.setSelected(false);
            } else {
               jCheckBoxTime.setSelected(false);
            }

            if (outputHeader.indexOf(decodedStrings[29]) != -1) {
               jCheckBoxContext.setSelected(true);
               if (state != 0)
                  jCheckBoxContext.setSelected(false);
            } else {
               jCheckBoxContext.setSelected(false);
            }

            // a nonzero state always ends on the first filter item
            String filterType = m_propertiesTrace.getProperty(decodedStrings[48], decodedStrings[25]).trim();
            boolean filterSelected = false;
            // Matching ignores case: the first token selects item 1, the second is tried only when
            // that did not settle it and selects item 2, and any value matching neither falls back
            // to item 0.
            if (filterType.equalsIgnoreCase(decodedStrings[27])) {
               jComboBoxFilter.setSelectedIndex(1);
               filterSelected = state == 0;
            }
            if (!filterSelected && filterType.equalsIgnoreCase(decodedStrings[36])) {
               jComboBoxFilter.setSelectedIndex(2);
               filterSelected = state == 0;
            }
            if (!filterSelected) {
               jComboBoxFilter.setSelectedIndex(0);
            }

            // An absent key leaves the context filter field empty.
            String filterContext = m_propertiesTrace.getProperty(decodedStrings[33], "").trim();
            jTextFieldContext.setText(filterContext);

            // empty string if not specified as a property
            String filterMsg = m_propertiesTrace.getProperty(decodedStrings[30], "").trim();
            jTextFieldMessage.setText(filterMsg);

            // Sizes the dialog from preferred sizes, including the fixed 25 by 21 width field; an
            // exception earlier in the block skips it.
            pack();
        }
        catch (Exception exception)
        {
            // The exception is only printed, so construction still completes and the dialog may be
            // left partly filled and unpacked.
            exception.printStackTrace();
        }
    }

    /**
     * No owner, an empty title and a modeless dialog.
     */
    public JDialogTraceSettings()
    {
        this(null, "", false);
    }

    /**
     * Declared to throw so the constructor's catch handles any failure here, such as a resource
     * lookup that throws.
     */
    void initLayout() throws Exception
    {
        // The first three borders share one etched style with a white highlight and grey shadow;
        // their titles come from resource keys.
        titledBorder1 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(134, 134, 134)),res.getString(decodedStrings[2]));
        titledBorder2 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(134, 134, 134)),res.getString(decodedStrings[0]));
        titledBorder3 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(134, 134, 134)),res.getString(decodedStrings[19]));
        titledBorder4 = new TitledBorder("");
        jPanelButtons.setLayout(gridBagLayout1);
        jPanelFilters.setLayout(gridBagLayout2);
        jPanelFilters.setBorder(titledBorder3);
        jPanelOutputFields.setBorder(titledBorder2);
        jPanelOutputFields.setLayout(gridBagLayout4);
        jPanelDestination.setBorder(titledBorder1);
        jPanelDestination.setLayout(gridBagLayout3);
        jButtonCancel.setText(res.getString(decodedStrings[4]));
        // Cancel and OK each get a listener constructed with this dialog; which dialog method each
        // one calls is decided inside those listener classes.
        jButtonCancel.addActionListener(new TraceSettingsCloseListener(this));
        jButtonOK.setText(res.getString(decodedStrings[17]));
        jButtonOK.addActionListener(new TraceSettingsSaveListener(this));
        jCheckBoxContext.setText(res.getString(decodedStrings[3]));
        jCheckBoxTime.setText(res.getString(decodedStrings[9]));
        // The time box also gets a listener, so it fires on every click, not only when the dialog
        // is saved.
        jCheckBoxTime.addActionListener(new TraceSettingsOkListener(this));
        panel1.setLayout(gridBagLayout5);
        jCheckBoxDate.setText(res.getString(decodedStrings[13]));
        jCheckBoxAppendFile.setText(res.getString(decodedStrings[14]));
        jCheckBoxOutputFile.setText(res.getString(decodedStrings[18]));
        jCheckBoxOutputConsole.setText(res.getString(decodedStrings[7]));
        jLabelMessage.setText(res.getString(decodedStrings[10]));
        jLabelContext.setText(res.getString(decodedStrings[15]));
        jLabelFilter.setText(res.getString(decodedStrings[5]));
        jLabelContextWidth.setText(res.getString(decodedStrings[1]));
        // Registered before the constructor adds items and sets the selection, so events from
        // those calls can reach this listener.
        jComboBoxFilter.addActionListener(new TraceSettingsCancelListener(this));
        jPanelDebugLevel.setLayout(gridBagLayout6);
        // Not resizable, so the size chosen by pack stays fixed.
        setResizable(false);
        setTitle(res.getString(decodedStrings[11]));
        jTextFieldContextWidth.setPreferredSize(new Dimension(25, 21));
        // Default text that the constructor always replaces with the stored width or an empty
        // string.
        jTextFieldContextWidth.setText(decodedStrings[12]);
        jPanelDebugLevel.setBorder(titledBorder4);
        // Created with an empty title at the top of this method and given its text here.
        titledBorder4.setTitle(res.getString(decodedStrings[20]));
        jCheckBoxInfo.setText(res.getString(decodedStrings[6]));
        jCheckBoxError.setText(res.getString(decodedStrings[21]));
        jCheckBoxStack.setText(res.getString(decodedStrings[16]));
        // Filters grid: column 0 holds the labels and column 1 the inputs, with rows for filter
        // type, context and message; the message field's weightx of 0.5 takes spare width.
        jPanelFilters.add(jTextFieldMessage, new GridBagConstraints(1, 2, 1, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(12, 12, 7, 11), 0, 0));
        jPanelFilters.add(jLabelFilter, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 12, 0, 0), 0, 0));
        jPanelFilters.add(jComboBoxFilter, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(7, 12, 0, 11), 0, 0));
        jPanelFilters.add(jTextFieldContext, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(12, 12, 0, 11), 0, 0));
        jPanelFilters.add(jLabelContext, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12, 12, 0, 0), 0, 0));
        jPanelFilters.add(jLabelMessage, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12, 12, 7, 0), 0, 0));
        // panel1 grid: row 0 has destination and output fields side by side, row 1 debug level
        // across both columns, row 2 filters and row 3 buttons.
        panel1.add(jPanelDestination, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(12, 12, 0, 0), 0, 0));
        panel1.add(jPanelOutputFields, new GridBagConstraints(1, 0, 1, 1, 0.5, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(12, 12, 0, 11), 0, 0));
        panel1.add(jPanelDebugLevel, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(12, 12, 0, 11), 0, 0));
        // The three level boxes sit in one row; the stack box's weightx of 0.5 absorbs extra width
        // so all three stay packed to the left.
        jPanelDebugLevel.add(jCheckBoxInfo, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 7, 0, 0), 0, 0));
        jPanelDebugLevel.add(jCheckBoxError, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 12, 0, 0), 0, 0));
        jPanelDebugLevel.add(jCheckBoxStack, new GridBagConstraints(2, 0, 1, 1, 0.5, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 12, 0, 0), 0, 0));
        jPanelOutputFields.add(jCheckBoxDate, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 7, 0, 0), 0, 0));
        jPanelOutputFields.add(jCheckBoxTime, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 7, 0, 0), 0, 0));
        // Width label and field share row 3; the label is indented 24 to sit under the context box
        // and padded by 10 pixels horizontally.
        jPanelOutputFields.add(jTextFieldContextWidth, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 12, 11, 11), 0, 0));
        jPanelOutputFields.add(jLabelContextWidth, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 24, 11, 0), 10, 0));
        jPanelOutputFields.add(jCheckBoxContext, new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 7, 0, 0), 0, 0));
        jPanelDestination.add(jCheckBoxOutputConsole, new GridBagConstraints(0, 0, 1, 1, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(7, 7, 0, 0), 0, 0));
        jPanelDestination.add(jCheckBoxOutputFile, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 7, 0, 0), 0, 0));
        // Append is indented 24 under the file box, and its weighty of 0.5 puts spare height below
        // it so the boxes stay at the top.
        jPanelDestination.add(jCheckBoxAppendFile, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.5, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 24, 7, 0), 0, 0));
        // OK takes the spare width and anchors east, which pushes both buttons toward the right
        // side of their row.
        jPanelButtons.add(jButtonOK, new GridBagConstraints(0, 0, 1, 1, 0.5, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        jPanelButtons.add(jButtonCancel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 12, 0, 0), 0, 0));
        panel1.add(jPanelFilters, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.5, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(12, 12, 0, 11), 0, 0));
        panel1.add(jPanelButtons, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(12, 12, 11, 11), 0, 0));
        // The constraint string comes from the table and is read by whatever layout the content
        // pane uses.
        getContentPane().add(panel1, decodedStrings[8]);

        // Each call made while the state is nonzero flips the static flag, so building two dialogs
        // in that state restores the original value.
        if (Assert.state != 0)
            Trace.enabled = !Trace.enabled;
    }

    /**
     * The dialog is modal, so setVisible blocks until it is disposed, and then the process exits.
     */
    public static void main(String[] args)
    {    
        JDialogTraceSettings dialog = new JDialogTraceSettings(null, decodedStrings[22], true);
        dialog.setVisible(true);
        System.exit(0);
    }
    void onCancel(ActionEvent e)
    {
    }

    void onOk(ActionEvent e)
    {
    }
    void saveSettings(ActionEvent e)
    {
        // Snapshot taken once; the increment at the end is based on this value, not on
        // Assert.state at that later moment.
        int state = Assert.state;
        String propertyValue;

        // determine state of console output
        if (jCheckBoxOutputConsole.isSelected()) {
            // Each boolean option is stored as one of two table strings chosen by its check box,
            // in the same pattern for the five options that follow.
            propertyValue = decodedStrings[77];
        } else {
            propertyValue = decodedStrings[79];
        }

        // store property for console output
        m_propertiesTrace.setProperty(decodedStrings[76], propertyValue);

        // determine state of file output
        if (jCheckBoxOutputFile.isSelected()) {
            propertyValue = decodedStrings[55];
        } else {
            propertyValue = decodedStrings[60];
        }

        // store property for file output
        m_propertiesTrace.setProperty(decodedStrings[80], propertyValue);

        // determine file append state
        if (jCheckBoxAppendFile.isSelected()) {
            propertyValue = decodedStrings[63];
        } else {
            propertyValue = decodedStrings[57];
        }
        
        // store property for append state
        m_propertiesTrace.setProperty(decodedStrings[75], propertyValue);

        // determine info output state
        if (jCheckBoxInfo.isSelected()) {
            propertyValue = decodedStrings[58];
        } else {
            propertyValue = decodedStrings[62];
        }
        
        // store property to toggle info output
        m_propertiesTrace.setProperty(decodedStrings[50], propertyValue);

        // determine error output state
        if (jCheckBoxError.isSelected()) {
            propertyValue = decodedStrings[70];
        } else {
            propertyValue = decodedStrings[52];
        }

        // store property to toggle error output
        m_propertiesTrace.setProperty(decodedStrings[61], propertyValue);

        // determine stack output state
        if (jCheckBoxStack.isSelected()) {
            propertyValue = decodedStrings[74];
        } else {
            propertyValue = decodedStrings[68];
        }

        // store property to toggle stack output
        m_propertiesTrace.setProperty(decodedStrings[78], propertyValue);

        // determine output fields
        propertyValue = "";
        // Tokens are appended in the order time, date, context; the constructor finds them by
        // substring, so this order is not needed for reading back, and with no box selected the
        // stored value is empty.
        if (jCheckBoxTime.isSelected()) {
            propertyValue += decodedStrings[51];
        }

        if (jCheckBoxDate.isSelected()) {
            propertyValue += decodedStrings[69];
        }

        if (jCheckBoxContext.isSelected()) {
            propertyValue += decodedStrings[67];
        }

        // remove leading whitespace
        propertyValue = propertyValue.trim();
        
        // store output fields 
        m_propertiesTrace.setProperty(decodedStrings[59], propertyValue);
        
        // retrieve width of context area
        propertyValue = jTextFieldContextWidth.getText();

        // store width of context area
        m_propertiesTrace.setProperty(decodedStrings[54], propertyValue);

        // determine and store filter type
        String filterTypeLabel = (String)jComboBoxFilter.getSelectedItem();
        boolean filterStored = false;
        // Compared with the displayed label text fetched again through res, ignoring case.
        if (filterTypeLabel.equalsIgnoreCase(res.getString(decodedStrings[64]))) {
           m_propertiesTrace.setProperty(decodedStrings[71], decodedStrings[65]);
           filterStored = state == 0;
        }
        // Trace: state 0 with the first label stores one property and stops here; a nonzero state
        // after the first label falls through, and since that label is not the second one the else
        // branch writes the key 66 entry; the second label writes key 82 and, when nonzero, key 66
        // too; any other label writes key 66.
        if (!filterStored) {
           if (filterTypeLabel.equalsIgnoreCase(res.getString(decodedStrings[81]))) {
              m_propertiesTrace.setProperty(decodedStrings[82], decodedStrings[56]);
              if (state != 0)
                 m_propertiesTrace.setProperty(decodedStrings[66], decodedStrings[53]);
           } else {
              m_propertiesTrace.setProperty(decodedStrings[66], decodedStrings[53]);
           }
        }

        // determine context filter 
        propertyValue = jTextFieldContext.getText();
        
        // store context filter
        m_propertiesTrace.setProperty(decodedStrings[73], propertyValue);

        // determine message filter
        propertyValue = jTextFieldMessage.getText();

        // store message filter
        m_propertiesTrace.setProperty(decodedStrings[72], propertyValue);

        // The whole shared set goes to Trace, including keys written by earlier saves.
        Trace.startLogging(m_propertiesTrace);

        // Disposed after logging starts; the state becomes the snapshot plus 1 only when
        // Trace.enabled is true after that call.
        dispose();
        if (Trace.enabled)
            Assert.state = state + 1;
    }
    /**
     * Leaves the shared properties untouched, so the next dialog shows the values from the last
     * save.
     */
    void close(ActionEvent e)
    {
        dispose();
    }
    /**
     * Slots 0 to 22 serve the layout and main, 23 to 49 the constructor, and 50 to 82
     * saveSettings.
     */
    private static final String[] decodedStrings = new String[83];

    /**
     * Fills every slot once, after the static fields above it have been initialized.
     */
    static
    {
        decodedStrings[0] = decodeString(obfuscateChars(""));
        decodedStrings[1] = decodeString(obfuscateChars(""));
        decodedStrings[2] = decodeString(obfuscateChars(""));
        decodedStrings[3] = decodeString(obfuscateChars(""));
        decodedStrings[4] = decodeString(obfuscateChars(""));
        decodedStrings[5] = decodeString(obfuscateChars(""));
        decodedStrings[6] = decodeString(obfuscateChars(""));
        decodedStrings[7] = decodeString(obfuscateChars(""));
        decodedStrings[8] = decodeString(obfuscateChars(""));
        decodedStrings[9] = decodeString(obfuscateChars(""));
        decodedStrings[10] = decodeString(obfuscateChars(""));
        decodedStrings[11] = decodeString(obfuscateChars(""));
        decodedStrings[12] = decodeString(obfuscateChars(""));
        decodedStrings[13] = decodeString(obfuscateChars(""));
        decodedStrings[14] = decodeString(obfuscateChars(""));
        decodedStrings[15] = decodeString(obfuscateChars(""));
        decodedStrings[16] = decodeString(obfuscateChars(""));
        decodedStrings[17] = decodeString(obfuscateChars(""));
        decodedStrings[18] = decodeString(obfuscateChars(""));
        decodedStrings[19] = decodeString(obfuscateChars(""));
        decodedStrings[20] = decodeString(obfuscateChars(""));
        decodedStrings[21] = decodeString(obfuscateChars(""));
        decodedStrings[22] = decodeString(obfuscateChars(""));
        decodedStrings[23] = decodeString(obfuscateChars(""));
        decodedStrings[24] = decodeString(obfuscateChars(""));
        decodedStrings[25] = decodeString(obfuscateChars(""));
        decodedStrings[26] = decodeString(obfuscateChars(""));
        decodedStrings[27] = decodeString(obfuscateChars(""));
        decodedStrings[28] = decodeString(obfuscateChars(""));
        decodedStrings[29] = decodeString(obfuscateChars(""));
        decodedStrings[30] = decodeString(obfuscateChars(""));
        decodedStrings[31] = decodeString(obfuscateChars(""));
        decodedStrings[32] = decodeString(obfuscateChars(""));
        decodedStrings[33] = decodeString(obfuscateChars(""));
        decodedStrings[34] = decodeString(obfuscateChars(""));
        decodedStrings[35] = decodeString(obfuscateChars(""));
        decodedStrings[36] = decodeString(obfuscateChars(""));
        decodedStrings[37] = decodeString(obfuscateChars(""));
        decodedStrings[38] = decodeString(obfuscateChars(""));
        decodedStrings[39] = decodeString(obfuscateChars(""));
        decodedStrings[40] = decodeString(obfuscateChars(""));
        decodedStrings[41] = decodeString(obfuscateChars(""));
        decodedStrings[42] = decodeString(obfuscateChars(""));
        decodedStrings[43] = decodeString(obfuscateChars(""));
        decodedStrings[44] = decodeString(obfuscateChars(""));
        decodedStrings[45] = decodeString(obfuscateChars(""));
        decodedStrings[46] = decodeString(obfuscateChars(""));
        decodedStrings[47] = decodeString(obfuscateChars(""));
        decodedStrings[48] = decodeString(obfuscateChars(""));
        decodedStrings[49] = decodeString(obfuscateChars(""));
        decodedStrings[50] = decodeString(obfuscateChars(""));
        decodedStrings[51] = decodeString(obfuscateChars(""));
        decodedStrings[52] = decodeString(obfuscateChars(""));
        decodedStrings[53] = decodeString(obfuscateChars(""));
        decodedStrings[54] = decodeString(obfuscateChars(""));
        decodedStrings[55] = decodeString(obfuscateChars(""));
        decodedStrings[56] = decodeString(obfuscateChars(""));
        decodedStrings[57] = decodeString(obfuscateChars(""));
        decodedStrings[58] = decodeString(obfuscateChars(""));
        decodedStrings[59] = decodeString(obfuscateChars(""));
        decodedStrings[60] = decodeString(obfuscateChars(""));
        decodedStrings[61] = decodeString(obfuscateChars(""));
        decodedStrings[62] = decodeString(obfuscateChars(""));
        decodedStrings[63] = decodeString(obfuscateChars(""));
        decodedStrings[64] = decodeString(obfuscateChars(""));
        decodedStrings[65] = decodeString(obfuscateChars(""));
        decodedStrings[66] = decodeString(obfuscateChars(""));
        decodedStrings[67] = decodeString(obfuscateChars(""));
        decodedStrings[68] = decodeString(obfuscateChars(""));
        decodedStrings[69] = decodeString(obfuscateChars(""));
        decodedStrings[70] = decodeString(obfuscateChars(""));
        decodedStrings[71] = decodeString(obfuscateChars(""));
        decodedStrings[72] = decodeString(obfuscateChars(""));
        decodedStrings[73] = decodeString(obfuscateChars(""));
        decodedStrings[74] = decodeString(obfuscateChars(""));
        decodedStrings[75] = decodeString(obfuscateChars(""));
        decodedStrings[76] = decodeString(obfuscateChars(""));
        decodedStrings[77] = decodeString(obfuscateChars(""));
        decodedStrings[78] = decodeString(obfuscateChars(""));
        decodedStrings[79] = decodeString(obfuscateChars(""));
        decodedStrings[80] = decodeString(obfuscateChars(""));
        decodedStrings[81] = decodeString(obfuscateChars(""));
        decodedStrings[82] = decodeString(obfuscateChars(""));
    }

    /**
     * toCharArray returns a fresh array, so decodeString can rewrite it in place; only input of
     * exactly one character is changed, by XOR with 50, and longer or empty input passes through
     * unchanged.
     */
    private static char[] obfuscateChars(String str) {
		char[] buffer = str.toCharArray();
		if(buffer.length == 1) {
			buffer[0] ^= (char) 50;
		}
		return buffer;
	}

	private static String decodeString(char[] buffer) {
		// The key cycles with i % 5, so positions 0 and 5 share one key, while index 7 takes case
		// 2 and index 9 the default.
		for(int i = 0; i < buffer.length; i++) {
			char key1, key2;
			switch(i % 5) {
				case 0:
				key1 = buffer[i];
				key2 = (char) 0x1F;
				break;
				case 1:
				key1 = buffer[i];
				key2 = (char) 0x62;
				break;
				case 2:
				key1 = buffer[i];
				key2 = (char) 0x13;
				break;
				case 3:
				key1 = buffer[i];
				key2 = (char) 0x17;
				break;
				default:
				key1 = buffer[i];
				key2 = (char) 0x32;
				break;
			}
			buffer[i] = (char) (key1 ^ key2);
		}
		// Interning makes equal results share one String instance.
		return new String(buffer).intern();
	}
}
