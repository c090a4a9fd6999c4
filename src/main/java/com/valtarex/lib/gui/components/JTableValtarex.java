package com.valtarex.lib.gui.components;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.gui.renderers.DefaultTableCellRendererIconName;
import com.valtarex.lib.gui.renderers.TableCellIconName;
import com.valtarex.lib.util.StringUtilities;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.FocusManager;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/*************************************************
 * JTableValtarex
 * --
 * Comments: Sets the table attribute <AutoResizeMode:AUTO_RESIZE_LAST_COLUMN>
 *           and enables the standard features selected by the feature level.
 *
 *************************************************
 */
public class JTableValtarex extends JTable
{
    //
    // Defines what standard features to enable in JTableValtarex by default.
    //
    protected final static int DEFAULT_AVCT_STD_FEATURE_LEVEL = 0x00;
    
    //
    // These are what various levels of standard feature support are available.
    //
    
    //
    // When enabled, the columns in this table can be clicked to sort by that column.
    //
    public static final int SORTABLE = 1;
    
    /**
     * Bit set of standard features; only SORTABLE is acted on here.
     */
    private int featureLevel;

    /**
     * Creates default JTable using default values. 
     */
    public JTableValtarex() {
        this(DEFAULT_AVCT_STD_FEATURE_LEVEL);
    }
    
    /**
     * Creates default JTable using default values. Turns on standard features
     * in that table matching the feature level argument.
     */    
    public JTableValtarex(int featureLevel) {
        super();  
        //
        // Only the last column is resized when the table is resized.
        //    
        super.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        
        // Feature bits must be set before enableAvctStdTableFeatures, which reads isSortable.
        setAvctStdTableFeatures(featureLevel); 
        enableAvctStdTableFeatures();
    }

    public JTableValtarex(TableModel tm) {
        this(tm, DEFAULT_AVCT_STD_FEATURE_LEVEL);
    }
    
    /**
     * Creates a JTable with the data model <code>tm</code>.  
     * 
     * Turns on standard features in that table matching the feature level argument.
     */
    public JTableValtarex(TableModel tm, int featureLevel) {
        super(tm);
        
        //
        // Only the last column is resized when the table is resized.
        //   
        super.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

        setAvctStdTableFeatures(featureLevel);
        enableAvctStdTableFeatures();
    }
    
    public JTableValtarex(Object[][] rowData, Object[] columnNames) {
        this(rowData, columnNames, DEFAULT_AVCT_STD_FEATURE_LEVEL);
    }


    /**
     * Creates new JTableValtarex with turned on fetures specified at creation time.
     */    
    public JTableValtarex(Object[][] rowData, Object[] columnNames, int featureLevel) {
        super(rowData, columnNames);
        
        //
        // Only the last column is resized when the table is resized.
        // 
        super.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        
        setAvctStdTableFeatures(featureLevel);
        enableAvctStdTableFeatures();
    }

    protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed)
    {
        //
        // If VK_ENTER and VK_ESCAPE are pressed, and the user is not holding down CTRL or ALT,
        // then we reject this key stroke.  Otherwise, we let the superclass process the key.
        //
        // The reason for this is because if this table is inside a modal dialog
        // and a specific JButton is set as the default button on the dialog,
        // then pressing ENTER or ESCAPE should trigger the "doClick" on that
        // button.  However, by overriding this method, the ENTER/ESCAPE keys
        // are not processed by the table.
        //
        // If the user hits CTRL-ENTER, pressing the default button is skipped.
        //

        int nKeyCode = e.getKeyCode();

        if ((!e.isControlDown() && !e.isAltDown()) &&
            (nKeyCode == KeyEvent.VK_ESCAPE || nKeyCode == KeyEvent.VK_ENTER))
            return false;

        return super.processKeyBinding(ks, e, condition, pressed);
    }

    public boolean isFocusTraversable()
    {
        // Reachable by Tab only when rows can be selected and the model has at least one row.
        return super.getRowSelectionAllowed() &&
               super.getModel() != null &&
               super.getModel().getRowCount() > 0;
    }

    /**
     * This method is used to set or change the default standard features for
     * JTablValtarex via its table feature level.
     * 
     * Set the standard feature set for JTableAvacent.  Each bit indicates a different
     * level of standard features available for our tables.
     */
    public void setAvctStdTableFeatures(int featureLevel) throws IllegalArgumentException
    {
       // Negative levels are rejected; zero means no features.
       if(featureLevel <= -1)
       {
          Trace.logError("JTableValtarex","setAvctStdTableFeatures() argument was less than zero");
          throw new IllegalArgumentException();
       }
       
       // Replaces all bits, so a level without SORTABLE turns sorting off.
       this.featureLevel = featureLevel;
       
       /* BitWise comparison for the SORTABLE feature */
       if( (featureLevel & SORTABLE) != 0 )
       {
          setSortable(true);
       }
    }
    
    /**
     * Installs a button renderer as the default renderer of the table header,
     * lets Tab and Shift-Tab move the focus out of the table, and disallows
     * user-level reordering of columns.
     * 
     * Prepares or adds listeners that are implied by features set in the JTableValtarex standard
     * feature set.
     * 
     * @return true if any features were enabled.
     */
    public final boolean enableAvctStdTableFeatures()
    {  
       DefaultTableCellRenderer tcr;
       
       //
       // Used to initialize the default renderer in JTableHeader.
       //
       getTableHeader().setDefaultRenderer(new JButtonHeaderRenderer());
       
       //
       // Tab and Shift-Tab move the focus to the next or previous component
       // instead of moving between the cells of the table.
       //
       InputMap tableInputMap = (InputMap)getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
       ActionMap tableActionMap = getActionMap();

       KeyStroke tab = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0);
       // Bound in the ancestor map, where the table's own Tab binding lives, so this replaces
       // cell-to-cell movement.
       tableInputMap.put(tab,"focusNextComponent");
       Action focusNextComponentAction = new AbstractAction() {
         public void actionPerformed(ActionEvent ae) {
           FocusManager.
                       getCurrentKeyboardFocusManager().
                           focusNextComponent(
                                        JTableValtarex.this);
         }
       };

       tableActionMap.put("focusNextComponent",
                           focusNextComponentAction);
       KeyStroke backtab = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_MASK);
       tableInputMap.put(backtab,"focusPreviousComponent");
       Action focusPreviousComponentAction = new AbstractAction() {
         public void actionPerformed(ActionEvent ae) {
           FocusManager.
                       getCurrentKeyboardFocusManager().
                           focusPreviousComponent(
                                        JTableValtarex.this);
         }
       };
       tableActionMap.put("focusPreviousComponent",
                           focusPreviousComponentAction);
       
       // Columns always stay in model order.
       getTableHeader().setReorderingAllowed(false);

       if( isSortable() )
       {
          tcr = new DefaultTableCellRenderer();
       
          // One shared left-aligned renderer is registered for each column's class, so every
          // column type, numbers included, renders left-aligned.
          for(int i=0; i < this.getModel().getColumnCount(); i++) 
          {
             tcr.setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
             this.setDefaultRenderer(getColumnClass(i), tcr);
          }
          // Set after the loop, which would otherwise replace it for the icon-name columns.
          setDefaultRenderer(TableCellIconName.class, new DefaultTableCellRendererIconName());
          // Returns true only when sorting is on.
          return true;
       }
       return false;
    }
    
    //
    //
    // Convenience methods for standard optional features.
    //
    //
    
    public boolean isSortable()
    {
       // Needs both the bit and a sortable model in the wrapper chain.
       return ( (featureLevel & SORTABLE) != 0 && getSortableModel() != null );
    }
    
    public void setSortable(boolean flag)
    {
       if(flag == true)
       {
          InterfaceSortableTableModel istm = getSortableModel();          
          if(istm == null)
          {
             // The new TableModelColumnSorted is given this table and not kept here. The bit below
             // is set either way.
             new TableModelColumnSorted(this);
          }
          featureLevel |= SORTABLE;
       }
       else
       {          
          featureLevel &= ~SORTABLE;
       }
    }

    /**
     * Ignored; the sort state lives in the model.
     */
    public void setInitialSortColumn(int columnIndex)
    {
       return;
    }

    /** Returns the direction the next click of a column header should be sorted
     * based on stored sort information. */
    public boolean getNextSortDirection()
    {
        InterfaceSortableTableModel istm = getSortableModel(); 
        // With no sortable model, the next direction is ascending.
        return istm != null ? !istm.isAscending() : true;
    }

    public void setNextSortDirection(boolean direction)
    {
        return;
    }

    public int getLastClickedColumnNum()
    {
        InterfaceSortableTableModel istm = getSortableModel(); 
        // Returns -1 when there is no sortable model.
        return istm != null ? istm.getSortColumn() : -1;
    }

    /** Does nothing; sorting is handled by the sortable table model. */
    public void doInitialColumnSorting()
    {
        return;
    }

    /** Does nothing; sorting is handled by the sortable table model.
     * 
     * @param initialSortColumnNum 
     *       the index of the column to be initially sorted (0-based)
     */
    public void doInitialColumnSorting(int initialSortColumnNum)
    {
        return;
    }

    //
    //
    //  Sorting is delegated to the sortable table model.
    //
    //  Table does not change order of itself, just displays contents in
    //  a given order.
    //
    //
    
    public boolean sortTableData(int columnNum)
    {
       InterfaceSortableTableModel istm = getSortableModel(); 
       if(istm != null)
       {
          istm.sort(columnNum);
       }
       // Returns true even when there is no sortable model to sort.
       return true;
    }

    public int mapIndex(int nRow)
    {
        // Out-of-range rows, such as -1 for no selection, pass through unchanged.
        if (nRow < 0 || nRow >= getRowCount())
        {
            // rows out of range are returned unchanged.
            return nRow;
        }
        
        TableModel model = getModel();

        if (model instanceof InterfaceTableModelWrapper)
        {
        	InterfaceTableModelWrapper wrapper = (InterfaceTableModelWrapper)model;
            // Only the outermost model's mapping is applied here.
            return wrapper.mapIndex(nRow);
        } else
        {
            return nRow;
        }
    }
   
    /**
     * @return a string representation of this object. 
     */
    public String toString() 
    {
        return StringUtilities.toSystemString(this);
    }

    /**
     * Walks down the chain of wrapping table models and returns the first one
     * that implements InterfaceSortableTableModel.  Otherwise, return null. 
     */
    private InterfaceSortableTableModel getSortableModel()
    {
       TableModel model = getModel();
       
       // go down the line of nested models. The outermost model that 
       // implements InterfaceSortableTableModel.
       
       while (model instanceof InterfaceTableModelWrapper)
       {
           // A sortable model is found only while it is also a wrapper. The walk stops at the
           // first model that is not a wrapper, so a plain sortable model is never returned.
           if (model instanceof InterfaceSortableTableModel)
           {
              return (InterfaceSortableTableModel)model;
           }
           
           model = ((InterfaceTableModelWrapper)model).getNestedModel();
       }
       
       return null;
    }
    
    
    
    //==========================================================================
    // This class is the renderer for the table header buttons.  We will display
    // icons to indicate ascending/descending sorting order for a column here.
    //==========================================================================
    public class JButtonHeaderRenderer extends JButton implements TableCellRenderer
    {
        //----------------------------------------------------------------------
        // private data...
        private SortArrowIcon m_iiAscending;
        /**
         * Both stay null if construction fails, and the header then shows no arrow.
         */
        private SortArrowIcon m_iiDescending;

        /** Creates a new instance of JTableValtarex.JButtonHeaderRenderer.
         *
         * After creating this header renderer, you should assign this new
         * renderer to the table to make it active:
         *
         * <pre>
         *     JButtonHeaderRenderer headerRenderer = new JButtonHeaderRenderer();
         *     table.getColumnModel().getColumn(column).setHeaderRenderer(headerRenderer);
         * </pre>
         */
        public JButtonHeaderRenderer()
        {
            setMargin(new Insets(0, 0, 0, 0));
            setHorizontalTextPosition(SwingConstants.LEFT);
            setHorizontalAlignment(SwingConstants.LEFT);

            // Load the sort order arrow icons...
            try
            {
                m_iiAscending = new SortArrowIcon(2);
                m_iiDescending = new SortArrowIcon(1);
            }
            catch (Exception ex)
            {
                Trace.logError("AbstractTableModelUnitList:JButtonHeaderRenderer", "failed to load sort order icons");
            }
        }

        // Returns a table cell renderer component for a cell in the table header...
        public Component getTableCellRendererComponent(JTable jtable, Object objectValue,
            boolean bIsSelected, boolean bHasFocus, int nRow, int nColumn)
        {
            // One button renders every header cell, so the text and icon are set on each call.
            if (objectValue != null)
            {
                setText(objectValue.toString());
            } else
            {
                setText("");
            }

            // When the table is not sortable, the icon is never touched.
            if (JTableValtarex.this.isSortable())
            {
                InterfaceSortableTableModel istm = getSortableModel();
                if (istm != null && nColumn == istm.getSortColumn())
                {
                    // The arrow appears only on the column the model last sorted.
                    setIcon(istm.isAscending() ? m_iiAscending : m_iiDescending);
                } else
                {
                    setIcon(null);
                }
            }

            return this;
        }
    }
}
