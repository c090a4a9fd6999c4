/*
 * Wraps JFileChooser so that an approved selection is checked and normalised before showDialog
 * returns. The constructors load messages from a ResourceManager and set up the accept-all choice.
 * initFilters then turns the extension-to-description Properties into filters kept in
 * m_hashFilters and registers a property listener and an action listener. Other classes in the
 * package can change the selection state through the static accessors at the end. showDialog reads
 * that state in a loop that reopens the chooser until the result is a usable file, a cancel or an
 * error.
 */
package com.valtarex.lib.gui.dialogs;

import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.plaf.FileChooserUI;
import javax.swing.plaf.basic.BasicFileChooserUI;
import javax.swing.plaf.metal.MetalFileChooserUI;

/**
 * Each instance holds one dialog's filter table and selection state. m_szInitDirectory is shared
 * by all instances and is the start directory for the constructors that are not given one.
 */
public class JFileChooserDialog extends JFileChooser
{
    //--Class Attributes----------------------------------------------------------

    public static final String CNAME =
        decodeString(toXoredChars(""));

    //--Encoded Strings-----------------------------------------------------------

    private final static String[] strings =
        {
            decodeString(toXoredChars("")),
            decodeString(toXoredChars("")),
            decodeString(toXoredChars("")),
            decodeString(toXoredChars("")),
            decodeString(toXoredChars("")),
            decodeString(toXoredChars("")),
            decodeString(toXoredChars("")),
            decodeString(toXoredChars("")),
            decodeString(toXoredChars(""))
        };

    //--Resource Manager-----------------------------------------------------------

    static ResourceManager res =
        ResourceManager.getManager(decodeString(toXoredChars("")));

    //--Class Attributes----------------------------------------------------------

    private static String m_szInitDirectory = "";

    //--Instance Attributes-------------------------------------------------------

    private String          m_szFileExistsWarn;
    private String          m_szInvalidFileName;
    private String          m_szTitle;
    private String          m_szButton;
    /**
     * Key in the filter Properties that stands for all files; such an entry turns on the
     * accept-all filter and is never added as a choosable filter.
     */
    private String          m_szAllFilesExt = "";
    private String          m_szEmptyFile = "";
    /**
     * Separator placed between a file name and an extension whenever showDialog tests or appends
     * an extension.
     */
    private String          m_szDotExt = "";
    /**
     * Placeholder selection set after the user declines an overwrite; showDialog treats any
     * selection with the name m_szEmptyFile as no file chosen.
     */
    private File            m_fEmptyFile = new File(m_szEmptyFile);
    /**
     * Extension of the filter to preselect, and the one showDialog enforces while a specific
     * filter is active; setSelectedFileExt can change it later.
     */
    private String          m_szSelectedFileExt = null;
    private File            m_fSelectedFile = null;
    private String          m_szSelectedFile = null;
    /**
     * Set through setNoFileSelected while the chooser is open; showDialog clears it before each
     * showing and, if it is set after approval, shows the invalid-name message and reopens.
     */
    private boolean         m_bIsNoFileSelected = true;
    private Component       m_parent = null;
    private Properties      m_propFilters = new Properties();
    /**
     * Maps each extension key from m_propFilters to its ExtensionFileFilter, including the
     * all-files key; getFilterExtension searches these keys.
     */
    private Hashtable       m_hashFilters = new Hashtable();
    private boolean         m_bIsAllFilesFilter = false;
    /**
     * True while the accept-all filter is active; decides whether showDialog takes the file as
     * typed or enforces an extension.
     */
    private boolean         m_bIsSelectedAllFilesFilter = false;
    private boolean         m_bIsFilterChanged = false;
    /**
     * In open mode an existing file is accepted without the overwrite question.
     */
    private boolean     m_bIsOpenMode = false;

    //--Constructor---------------------------------------------------------------

    public JFileChooserDialog(boolean isOpenMode)
    {
        this(null, isOpenMode);
    }

    public JFileChooserDialog(Component parent, boolean isOpenMode)
    {
        super(m_szInitDirectory);

        // This constructor reads its messages through a different set of resource keys from the
        // full constructor.
        m_szFileExistsWarn  = res.getString(strings[2]);
        m_szInvalidFileName = res.getString(strings[0]);
        m_szTitle           = res.getString(strings[3]);
        m_szButton          = res.getString(strings[1]);

        m_bIsOpenMode   = isOpenMode;
        m_parent        = parent;

        // m_propFilters keeps its empty default here, so the loop in initFilters adds no filters
        // and never reads the null m_szSelectedFileExt.
        m_bIsAllFilesFilter = true;
        // the accept-all filter is the one shown, so no extension is appended
        m_bIsSelectedAllFilesFilter = true;
        setAcceptAllFileFilterUsed(true);
        initFilters();
    }

    public JFileChooserDialog(
        Component   parent,
        Properties  propFilters,
        String      szSelectedFileExt,
        String      szTitle,
        String      szButton,
        boolean     isOpenMode) throws ExceptionConstructorFailed
    {
        this(parent, propFilters, szSelectedFileExt, szTitle, szButton,
            isOpenMode, m_szInitDirectory);
    }

    public JFileChooserDialog(
        Component   parent,
        Properties  propFilters,
        String      szSelectedFileExt,
        String      szTitle,
        String      szButton,
        boolean     isOpenMode,
        String      szInitDirectory) throws ExceptionConstructorFailed
    {
        super(szInitDirectory);

        m_szFileExistsWarn  = res.getString(strings[4]);
        m_szInvalidFileName = res.getString(strings[7]);
        m_szTitle           = res.getString(strings[8]);
        m_szButton          = res.getString(strings[6]);

        m_parent = parent;
        m_propFilters = propFilters;
        // Accept-all is offered when no filter table is given or when the table has the all-files
        // key; otherwise only the listed extensions can be chosen.
        if( m_propFilters == null )
        {
            m_bIsAllFilesFilter = true;
            setAcceptAllFileFilterUsed(true);
        }
        else if( m_propFilters.containsKey(m_szAllFilesExt) )
        {
            m_bIsAllFilesFilter = true;
            setAcceptAllFileFilterUsed(true);
        }
        else
        {
            m_bIsAllFilesFilter = false;
            setAcceptAllFileFilterUsed(false);
        }

        // Checked before initFilters, which calls equals on this extension for each filter key; a
        // null extension aborts construction.
        if( szSelectedFileExt != null )
            m_szSelectedFileExt = szSelectedFileExt;
        else
            throw new ExceptionConstructorFailed(strings[5]);

        // Replaces the title and button text loaded from resources above, even when the arguments
        // are null; only the two message strings keep their resource values.
        m_szTitle   = szTitle;
        m_szButton  = szButton;
        // m_bIsSelectedAllFilesFilter keeps its false default here, so showDialog enforces
        // m_szSelectedFileExt until setSelectedAllFilesFilter changes it.
        m_bIsOpenMode = isOpenMode;

        initFilters();
    }

    //--Other Methods-------------------------------------------------------------

    private void updateChooserUi(JFileChooser fc)
    {
        // obtain UI object
        FileChooserUI ui = fc.getUI();

        // The current file name is captured now and handed to a BasicFileNameSetter run through
        // invokeLater, so it runs after the event being processed.
        if( ui instanceof BasicFileChooserUI )
        {
            BasicFileChooserUI bui = (BasicFileChooserUI) fc.getUI();
            SwingUtilities.invokeLater(
                new BasicFileNameSetter(bui, bui.getFileName()));
            return;
        }

        if( ui instanceof MetalFileChooserUI )
        {
            MetalFileChooserUI bui = (MetalFileChooserUI) fc.getUI();
            SwingUtilities.invokeLater(
                new MetalFileNameSetter(bui, bui.getFileName()));
        }
    }

    private void initFilters()
    {
        String          szExt =  "";
        String          szDesc = "";
        int             i = 0;
        ExtensionFileFilter     fileFilter = null;
        ExtensionFileFilter     selectedFilter = null;

        setDialogTitle(m_szTitle);

        // create a FileFilter and select the desired one

        // number of available filters
        i = 0;
        if( m_propFilters != null )
        {
            // Each key is an extension and its value is the description. Every key gets a filter
            // in m_hashFilters, but the all-files key is left out of the choosable list because
            // the accept-all filter stands in for it.
            for( Enumeration en = m_propFilters.propertyNames();
                en.hasMoreElements();)
            {
                szExt = (String) en.nextElement();
                szDesc = m_propFilters.getProperty(szExt);
                fileFilter =
                    new ExtensionFileFilter(this, szExt, szDesc);
                m_hashFilters.put(szExt, fileFilter);

                if( !(szExt.equals(m_szAllFilesExt)) )
                    addChoosableFileFilter(fileFilter);

                // The filter whose key equals m_szSelectedFileExt becomes the initial filter; with
                // no match the chooser keeps its default filter.
                if( m_szSelectedFileExt.equals(szExt) )
                {
                    if( fileFilter != null )
                        selectedFilter = fileFilter;
                }

                ++i;
            }
        }

        if( selectedFilter != null )
            setFileFilter(selectedFilter);

        // Each constructor calls initFilters once, so each dialog gets exactly one listener of
        // each kind.
        addPropertyChangeListener(
            new FileChooserPropertyListener(this));

        addActionListener(new FileChooserActionListener(this));
    }

    /**
     * Overrides JFileChooser.showDialog and loops until the result is final: CANCEL_OPTION,
     * ERROR_OPTION, or APPROVE_OPTION with a file that has passed the overwrite and extension
     * rules.
     */
    public int showDialog(Component parent, String approveButtonText)
    {
        String  szExt = null;
        int     iRtn = JFileChooser.CANCEL_OPTION;
        boolean bIsFileExistS = false;

        while( true )
        {
            // Cleared before each showing, so only a report from the latest run triggers the
            // invalid-name message.
            m_bIsNoFileSelected = false;
            iRtn =
                super.showDialog(parent, approveButtonText);

            // if the user clicks the "Cancel" button
            if( iRtn == JFileChooser.CANCEL_OPTION )
                break;

            // Any result other than approve or cancel is reported as ERROR_OPTION.
            if( iRtn != JFileChooser.APPROVE_OPTION )
            {
                iRtn = JFileChooser.ERROR_OPTION;
                break;
            }

            // Is no file selected by the user?
            if( m_bIsNoFileSelected )
            {
                Message.show(parent, m_szInvalidFileName);
                continue;
            }

            // Is selected file already exist?
            bIsFileExistS = false;
            // With the accept-all filter the file is tested as typed. With a specific filter the
            // extension is enforced first, so the existence test sees the final name.
            if( m_bIsSelectedAllFilesFilter )
            {
                if( m_fSelectedFile.exists() )
                    bIsFileExistS = true;
            }
            else
            {
                szExt = getFilterExtension();
                if( szExt != null )
                {
                    // The comparison is done in lower case. A path ending in Report.TXT checked
                    // against txt is left as it is, while one ending in report gets m_szDotExt and
                    // txt appended.
                    if( !m_fSelectedFile.getAbsolutePath().toLowerCase().
                        endsWith((m_szDotExt + szExt).toLowerCase()) )
                    {
                        m_fSelectedFile =
                            new File(m_fSelectedFile.getAbsolutePath() +
                            m_szDotExt + szExt);
                        setSelectedFile(m_fSelectedFile);
                    }

                    if( m_fSelectedFile.exists() )
                        bIsFileExistS = true;
                }
            }

            // A selection with the placeholder name never triggers the overwrite question; it is
            // handled as an error further down.
            if( (bIsFileExistS) &&
                (!m_fSelectedFile.getName().equals(m_szEmptyFile)) )
            {
                // Only outside of open mode is the user asked before an
                // existing file is overwritten.
                if( !m_bIsOpenMode )
                {
                    // File exist. Ask user to overwrite file?
                    if( JOptionPaneFixedSize.showConfirmDialog(
                        parent, m_szFileExistsWarn, m_szTitle,
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE) ==
                        JOptionPane.YES_OPTION )
                        break;

                    // Declining clears the selection to the placeholder and reopens the chooser.
                    m_bIsNoFileSelected = true;
                    setSelectedFile(m_fEmptyFile);
                    continue;
                }
            }

            // Approval with the placeholder still selected means no real file was chosen, so the
            // loop ends with ERROR_OPTION.
            if( (m_fSelectedFile.getName().equals(m_szEmptyFile)) )
            {
                iRtn = JFileChooser.ERROR_OPTION;
                break;
            }

            // Applies only with a specific filter whose extension resolves to null;
            // m_szSelectedFileExt is then appended to the path.
            if( (!m_bIsSelectedAllFilesFilter) &&
                (getFilterExtension() == null) )
            {
                m_fSelectedFile =
                    new File(m_fSelectedFile.getAbsolutePath() + m_szDotExt +
                    m_szSelectedFileExt);
                setSelectedFile(m_fSelectedFile);
            }

            break;
        }

        return iRtn;
    }

    /**
     * With a specific filter the result is m_szSelectedFileExt itself. With accept-all it is the
     * first m_hashFilters key that the file name ends with, preceded by m_szDotExt, or null if
     * none matches. The match is case-sensitive and Hashtable key order is unspecified, so with
     * the keys gz and tar.gz a name like a.tar.gz may match either.
     */
    private String getFilterExtension()
    {
        String          szRtn = null;
        String          szExt = null;
        Enumeration     elements = null;

        if( !m_bIsSelectedAllFilesFilter )
            szRtn = m_szSelectedFileExt;
        else
        {
            elements = m_hashFilters.keys();
            while( elements.hasMoreElements() )
            {
                szExt = (String) elements.nextElement();
                if( m_fSelectedFile.getName().endsWith(m_szDotExt + szExt) )
                {
                    szRtn = szExt;
                    break;
                }
            }
        }

        return szRtn;
    }

    public void setSelectedFile(File file)
    {
        // Directories are skipped, so moving into a folder neither replaces the tracked selection
        // nor the one passed to JFileChooser.
        if( (file == null) || (!file.isDirectory()) )
        {
            m_fSelectedFile = file;
            super.setSelectedFile(m_fSelectedFile);
        }
    }

    public File getSelectedFile()
    {
        // Returns the tracked field rather than JFileChooser's own selection, so appended
        // extensions and accessor updates show up here.
        return m_fSelectedFile;
    }

    public Properties getPropFilters()
    {
        return m_propFilters;
    }

    public Dimension getPreferredSize() {
       // Asks the layout manager directly for the preferred size of the current children.
       return getLayout().preferredLayoutSize(this);
    }

    //--Access for the helper classes of this package-----------------------------

    static boolean setSelectedAllFilesFilter(JFileChooserDialog dialog, boolean isSelectedAllFilesFilter)
    {
        // Package-private static accessors let classes in this package change one dialog's private
        // state; each setter returns the value it stored.
        dialog.m_bIsSelectedAllFilesFilter = isSelectedAllFilesFilter;
        return isSelectedAllFilesFilter;
    }

    static String setSelectedFileExt(JFileChooserDialog dialog, String szSelectedFileExt)
    {
        dialog.m_szSelectedFileExt = szSelectedFileExt;
        return szSelectedFileExt;
    }

    static boolean setFilterChanged(JFileChooserDialog dialog, boolean isFilterChanged)
    {
        dialog.m_bIsFilterChanged = isFilterChanged;
        return isFilterChanged;
    }

    static void refreshChooserUi(JFileChooserDialog dialog, JFileChooser fc)
    {
        // Forwards to updateChooserUi for the given chooser, which need not be this dialog.
        dialog.updateChooserUi(fc);
    }

    static File setSelectedFileOf(JFileChooserDialog dialog, File file)
    {
        dialog.m_fSelectedFile = file;
        return file;
    }

    static File getSelectedFileOf(JFileChooserDialog dialog)
    {
        return dialog.m_fSelectedFile;
    }

    static boolean setNoFileSelected(JFileChooserDialog dialog, boolean isNoFileSelected)
    {
        dialog.m_bIsNoFileSelected = isNoFileSelected;
        return isNoFileSelected;
    }

    /**
     * decoding of the strings used by this class
     */
    private static char[] toXoredChars(String theString)
    {
        char[] ret = theString.toCharArray();
        
        // For a string shorter than two characters, the first character gets an extra XOR with a
        // fixed key character before decodeString runs.
        if (ret.length < 2)
            ret[0] ^= (byte)'9';
        
        return ret;
    }
    private static String decodeString(char[] charsToDecode)
    {
        for (int i = 0, len = charsToDecode.length; i < len; ++i)
        {
            // Each character is XORed with one of five key characters chosen by its index mod 5,
            // so the key repeats every five positions; index 7, for example, uses the third key
            // character.
            charsToDecode[i] = (char) (charsToDecode[i] ^  (i % 5 == 0 ? 'g' : (i % 5 == 1 ? 'Q' : (i % 5 == 2 ? 'n' : (i % 5 == 3 ? 0x17 : '9')))));
        }
        
        // Interning makes equal decoded strings share one instance.
        return new String(charsToDecode).intern();
    }
}
