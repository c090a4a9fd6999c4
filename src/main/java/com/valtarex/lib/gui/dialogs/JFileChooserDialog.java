/*
 * A file chooser that opens or saves a file through a loop in showDialog. After each approve, the
 * loop rejects a missing name, adds the current filter's extension to a name that lacks it, and in
 * save mode asks before overwriting an existing file; it reopens the chooser when the answer is
 * no. Filters come from a Properties map of extension to description; each becomes an inner
 * FileFilterInfo, also kept by extension in a table. Listeners record the current filter, its
 * extension and the chosen file in fields that showDialog and getSelectedFileExt then read.
 */
package com.valtarex.lib.gui.dialogs;

import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.util.ResourceManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.FileChooserUI;
import javax.swing.plaf.basic.BasicFileChooserUI;
import javax.swing.plaf.metal.MetalFileChooserUI;

/*
 * JFileChooserDialog.java --
 *
 * This class is a modified JFileChooser dialog.
 *
 */

public class JFileChooserDialog extends JFileChooser
{
    public static final String CNAME = "JFileChooserDialog";
    static ResourceManager  res     = ResourceManager.getManager("com.valtarex.lib.gui.dialogs.Res");
    /**
     * Start directory for the constructors that take none; "." resolves against the process's
     * working directory.
     */
    private static String   m_szInitDirectory = ".";
    /**
     * Texts come from the resource bundle; the filter-taking constructors replace the title and
     * button text with their arguments.
     */
    private String   m_szFileExistsWarn = res.getString("JFileChooserDialog_The_file_exists");
    private String   m_szInvalidFileName = res.getString("JFileChooserDialog_Invalid_text_in_the");
    private String   m_szTitle = res.getString("JFileChooserDialog_Open_File");
    private String   m_szButton = res.getString("JFileChooserDialog_Open");
    /**
     * Properties key meaning all files: it turns on the accept-all filter and is stored in the
     * table, but is never offered as a filter of its own.
     */
    private String   m_szAllFilesExt = "*";
    private String   m_szEmptyFile = "";
    private String   m_szDotExt = ".";
    /**
     * Empty-named file set as the selection after an overwrite is declined, so the reopened
     * chooser starts with no name.
     */
    private File     m_fEmptyFile = new File(m_szEmptyFile);
    /**
     * Extension to append in showDialog; starts as the constructor argument and then follows each
     * FileFilterInfo the user picks.
     */
    private String   m_szSelectedFileExt = null;
    private File     m_fSelectedFile = null;
    private String   m_szSelectedFile = null;
    /**
     * Set by the action listener when approve leaves no file; showDialog clears it before each
     * opening and reopens with a message if it is set afterwards.
     */
    private boolean  m_bIsNoFileSelected = true;
    private Component m_parent = null;
    private Properties m_propFilters = new Properties();
    /**
     * FileFilterInfo per extension key, filled in initDialog and searched by getSelectedFileExt.
     */
    private Hashtable  m_hashFilters = new Hashtable();
    private boolean    m_bIsAllFilesFilter = false;
    /**
     * True while the accept-all filter is current; then no extension is forced, and
     * getSelectedFileExt looks for one the name already ends with.
     */
    private boolean    m_bIsSelectedAllFilesFilter = false;;
    /**
     * In open mode an existing file is accepted without the overwrite question.
     */
    private boolean    m_bIsOpenMode = false;


    public JFileChooserDialog(boolean bIsOpenMode)
    {
    	this(null, bIsOpenMode);
    }

    /**
     * No extension is set here, so with only the accept-all filter showDialog never appends one.
     */
    public JFileChooserDialog(Component parent, boolean bIsOpenMode)
    {
    	super(m_szInitDirectory);
        m_bIsOpenMode = bIsOpenMode;
        m_parent = parent;

    	m_bIsAllFilesFilter = true;
    	// the accept-all filter is the one shown, so no extension is appended
    	m_bIsSelectedAllFilesFilter = true;
        setAcceptAllFileFilterUsed(true);

        initDialog();

    }

    public JFileChooserDialog(Component parent, Properties propFilters, String szSelectedFileExt,
                              String szTitle, String szButton,
                              boolean bIsOpenMode) throws ExceptionConstructorFailed
    {
        this(parent, propFilters, szSelectedFileExt, szTitle, szButton, bIsOpenMode, m_szInitDirectory);

    }

    /**
     * A null szSelectedFileExt throws ExceptionConstructorFailed, after the accept-all setting has
     * been applied. A null filter map gives the accept-all filter alone.
     */
    public JFileChooserDialog(Component parent, Properties propFilters, String szSelectedFileExt,
            String szTitle, String szButton,
            boolean bIsOpenMode, String szDirectory) throws ExceptionConstructorFailed
    {
        super(szDirectory);

        m_parent = parent;

        m_propFilters = propFilters;
        if (m_propFilters == null)
        {
            m_bIsAllFilesFilter = true;
            setAcceptAllFileFilterUsed(true);
        }
        else
        {
          // E.g. {txt=Text, *=All} offers Text plus accept-all, while {txt=Text} offers Text only.
          if (m_propFilters.containsKey(m_szAllFilesExt))
          {
            m_bIsAllFilesFilter = true;
            setAcceptAllFileFilterUsed(true);
          }
          else
          {
            m_bIsAllFilesFilter = false;
            setAcceptAllFileFilterUsed(false);
          }
        }

        if (szSelectedFileExt == null)
        {
        	throw new ExceptionConstructorFailed("Parameter szSelectedFileExt cannot be null");
        }

        m_szSelectedFileExt = szSelectedFileExt;
        m_szTitle = szTitle;
        m_szButton = szButton;
        m_bIsOpenMode = bIsOpenMode;

        // Must run last because it reads the filter map and the selected extension set above.
        initDialog();
    }

    /**
     * Reads the name typed in the chooser's text field and queues a task that writes it back after
     * pending events, so a name typed before a filter change is restored after the chooser has
     * handled that change. Only UIs based on BasicFileChooserUI are handled.
     */
    private void keepFileNameValue(JFileChooser fSrcFileChooser)
	{
    	FileChooserUI fileChooserUI = fSrcFileChooser.getUI();
    	RunnerB rBasic;
    	RunnerM rMetal;
    	if (fileChooserUI instanceof BasicFileChooserUI)
    	{
    		BasicFileChooserUI ui = (BasicFileChooserUI) fSrcFileChooser.getUI();
    		rBasic = new RunnerB(ui, ui.getFileName()) ;
    		SwingUtilities.invokeLater(rBasic);
    	}

    	else if (fileChooserUI instanceof MetalFileChooserUI)
    	{
    			MetalFileChooserUI ui = (MetalFileChooserUI) fSrcFileChooser.getUI();
    		rMetal = new RunnerM(ui, ui.getFileName()) ;
    		SwingUtilities.invokeLater(rMetal);
    	}
	}

    /**
     * Registers one FileFilterInfo per Properties key and makes current the one whose key equals
     * m_szSelectedFileExt. It then attaches the listeners that keep the selection fields up to
     * date. propertyNames follows Hashtable order, so the filters appear in no fixed order.
     */
    private void initDialog()
    {
    	String  szFilterExt = "";
        String szFilterExtDesc = "";
        FileFilterInfo filter = null;
        FileFilterInfo firstFilter = null;

        setDialogTitle(m_szTitle);

        int count = 0;
        if (m_propFilters != null)
        {
        for (Enumeration e = m_propFilters.propertyNames(); e.hasMoreElements();)
        {
        	szFilterExt = (String)e.nextElement();
            szFilterExtDesc = m_propFilters.getProperty(szFilterExt);
            filter = new FileFilterInfo(szFilterExt, szFilterExtDesc);
            m_hashFilters.put(szFilterExt, filter);

            // The accept-all filter stands for the "*" entry, so that entry is not added as a
            // filter.
            if (!szFilterExt.equals(m_szAllFilesExt))
            {
                addChoosableFileFilter(filter);
            }

            // Keys are compared exactly here, while FileFilterInfo keeps its extension in lower
            // case.
            if ( m_szSelectedFileExt.equals(szFilterExt))
            {
                if(filter != null)
                {
                    firstFilter = filter;
                }
            }

            count++;
        }
        }

        // If no key matches, the chooser keeps its default current filter.
        if (firstFilter != null)
        {
            setFileFilter(firstFilter);
        }

        // On a filter change, a FileFilterInfo makes its extension the one to append, and any
        // other filter, such as accept-all, switches to all-files mode. In both cases the typed
        // name is restored.
        PropertyChangeListener propListener = new PropertyChangeListener() {
        	public void propertyChange(PropertyChangeEvent e)
        	{
            String propName = e.getPropertyName();
            JFileChooser fSrcFileChooser = (JFileChooser)e.getSource();

            if (propName.equals(JFileChooser.FILE_FILTER_CHANGED_PROPERTY))
            {
                if (e.getNewValue() instanceof FileFilterInfo)
                {
                    m_bIsSelectedAllFilesFilter = false;
                    FileFilterInfo filter = (FileFilterInfo)e.getNewValue();
                    m_szSelectedFileExt = filter.getExtension();
                }
                else
                {
                    m_bIsSelectedAllFilesFilter = true;
                }

                keepFileNameValue(fSrcFileChooser);
            }
            else if (propName.equals(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY))
            {
            	// getSelectedFile returns this field, so it must track the chooser's own
            	// selection.
            	m_fSelectedFile = fSrcFileChooser.getSelectedFile();
            	if (m_fSelectedFile != null)
	            {
	                if (m_fSelectedFile.isDirectory())
	                {
	                }
	            }
            }
        	}
        };

        addPropertyChangeListener(propListener);

        // Fires on approve or cancel before super.showDialog returns; a null selection marks that
        // no name was given.
        ActionListener actListener = new ActionListener(){
        	@Override
        	public void actionPerformed(ActionEvent e)
        	{
        		JFileChooser fSrcFileChooser = (JFileChooser)e.getSource();
        		m_fSelectedFile = fSrcFileChooser.getSelectedFile();

                if (m_fSelectedFile == null)
                {
                	m_bIsNoFileSelected = true;
                }
        	}
        };
        addActionListener(actListener);

    }

    /**
     * Loops until the result is final. Cancel returns CANCEL_OPTION and other non-approve results
     * return -1. For example, in save mode with filter "txt", typing "report" while report.txt
     * exists becomes report.txt and asks to overwrite. No clears the name and reopens; Yes returns
     * YES_OPTION.
     */
    public int showDialog(Component parent, String approveButtonText)
    {
        int nSelectedOption = -1;

        boolean bIsFileExists = false;
        while(true)
       {
          m_bIsNoFileSelected = false;
          bIsFileExists = false;
          // Blocks until the chooser closes; by then the listeners have updated the selection
          // fields.
          nSelectedOption = super.showDialog(parent, approveButtonText);
          if (nSelectedOption == JFileChooser.CANCEL_OPTION)
          {
          	return nSelectedOption;
          }
          else if (nSelectedOption != JFileChooser.APPROVE_OPTION)
          {
            nSelectedOption = -1;
          	return nSelectedOption;
          }
          else
          {
          	// With no name, show the message and reopen.
          	if  (m_bIsNoFileSelected)
          	{
              // Blocks until dismissed; continue then reopens the chooser.
              Message.show(parent, m_szInvalidFileName);
              continue;
          	}
            else if (m_bIsSelectedAllFilesFilter)
            {
            	// With accept-all current the name is used as typed, and only its existence
            	// matters for the overwrite question.
            	if (m_fSelectedFile.exists())
            	{
            		bIsFileExists = true;
            	}

            }
            else
            {
                // Append the filter's extension when the path does not already end with it, e.g.
                // "report" with "txt" becomes "report.txt". The test includes the dot and ignores
                // case, so "REPORT.TXT" is kept as is.
                String szFileExt = getSelectedFileExt();
            	if(szFileExt != null)
            	{
                    String szSelectedFile = m_fSelectedFile.getAbsolutePath();
            		if(!szSelectedFile.toLowerCase().endsWith((m_szDotExt + szFileExt).toLowerCase()))
            		{
            			m_fSelectedFile = new File(szSelectedFile + m_szDotExt + szFileExt);
            	        // Also updates the chooser, so the extended name is what a reopened
            	        // chooser shows.
            	        setSelectedFile(m_fSelectedFile);
            		}

                    if (m_fSelectedFile.exists())
                    {
                    	bIsFileExists = true;
                    }
            	}
            }

            // Finish without asking when the name is empty, in open mode, or when the file does
            // not exist; only a save onto an existing file reaches the question.
            if(m_fSelectedFile.getName().equals(m_szEmptyFile)
                 || m_bIsOpenMode
                 || !bIsFileExists)
            {
            	if(m_fSelectedFile.getName().equals(m_szEmptyFile))
            	{
            		// An empty name is reported as -1 rather than approve.
            		nSelectedOption = -1;
            	}
            	else if (!m_bIsSelectedAllFilesFilter && getSelectedFileExt() == null)
            	{
                    m_fSelectedFile = new File(m_fSelectedFile.getAbsolutePath()
                                               + m_szDotExt + m_szSelectedFileExt);
                    setSelectedFile(m_fSelectedFile);
            	}
            	break;
            }

            // The answer becomes the return value: YES_OPTION (0, the same as APPROVE_OPTION) ends
            // the loop.
            nSelectedOption = JOptionPaneFixedSize.showConfirmDialog(parent, m_szFileExistsWarn,
                                                            m_szTitle, JOptionPane.YES_NO_OPTION,
                                                            JOptionPane.WARNING_MESSAGE);
            if( nSelectedOption == JOptionPane.YES_OPTION )
            {
            	break;
            }
            // Declined: the selection is emptied and the loop reopens the chooser; the flag is
            // cleared again at the loop's top.
            m_bIsNoFileSelected = true;
            setSelectedFile(m_fEmptyFile);
          }
        }

        return nSelectedOption;
    }
    
    /**
     * With a filter current, returns its extension. With accept-all current, returns the first
     * table key that the name ends with after a dot, or null if none does. E.g. "notes.txt" with
     * keys txt and csv gives "txt". The match is case-sensitive, and table order is unspecified,
     * so for "a.tar.gz" either "gz" or "tar.gz" may win.
     */
    private String getSelectedFileExt()
    {
    	String  szFileExt = null;
    	String  szValidFileExt = null;
    	
    	if(!m_bIsSelectedAllFilesFilter)
    	{
    		return m_szSelectedFileExt;
    	}
    	
        for (Enumeration e = m_hashFilters.keys(); e.hasMoreElements(); )
        {
            szFileExt = (String)e.nextElement();
            if (m_fSelectedFile.getName().endsWith(m_szDotExt + szFileExt))
            {
                szValidFileExt = szFileExt;
                break;
            }
        }
        
        return szValidFileExt;
  
    	
    }

    /**
     * Directories are ignored, so entering a folder never replaces the remembered file; null and
     * plain files update both the field and the chooser.
     */
    public void setSelectedFile(File fSelectedFile)
    {
        if ( (fSelectedFile == null) || (!fSelectedFile.isDirectory()))
        {
            m_fSelectedFile = fSelectedFile;
            super.setSelectedFile(m_fSelectedFile);
        }
    }

    /**
     * Returns the field, which may hold the name extended by showDialog, or null.
     */
    public File getSelectedFile()
    {
        return m_fSelectedFile;
    }

    public Properties getPropFilters()
    {
        return m_propFilters;
    }

    public Dimension getPreferredSize()
    {
      Dimension dDlgSize = getLayout().preferredLayoutSize(this);
      return dDlgSize;
    }

    /**
     * Filter for one extension; directories always pass so the user can navigate.
     */
    class FileFilterInfo extends FileFilter
    {
        private String m_description = null;
        private String m_extension = null;

        public FileFilterInfo(String extension, String description)
        {
            m_description = description;
            // Lowercased so accept can compare it with the lowercased file name.
            m_extension = extension.toLowerCase();
        }

        public String getDescription()
        {
            return m_description;
        }

        public String getExtension()
        {
            return m_extension;        	
        }
        
        public boolean accept(File fSelectedFile)
        {
            if (fSelectedFile == null)
            {
                return false;
            }
            
            if (fSelectedFile.isDirectory())
            {
                return true;
            }
            
            // Tests the bare suffix without a dot, so extension "txt" also accepts "mytxt".
            return fSelectedFile.getName().toLowerCase().endsWith(m_extension); 
                        
         }
    }
}
