package com.valtarex.lib.gui.components;

import com.valtarex.lib.debug.Assert;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.InterfaceStringComparable;
import com.valtarex.lib.util.ReverseComparator;

import java.awt.Component;
import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * <code>TableModelColumnSorted</code> displays the contents of another TableModel sorted by a
 * selected column.  Initially the rows are sorted into ascending order.  When the sort order
 * reaches descending order, the next time the column is selected the sort will revert to ascending
 * order.
 */
public class TableModelColumnSorted
		extends AbstractTableModel
		implements InterfaceTableModelWrapper, InterfaceSortableTableModel
{

////////////////////
// Constants
////////////////////

	/**
	 * Use this sort method for the current sort method.  Do not sort the original data.
	 */
	public static final int NONE = 1;

	/**
	 * Use this sort method for the current sort method.  Sort the original data in ascending order.
	 */
	public static final int ASCENDING = 2;

	/**
	 * Use this sort method for the current sort method.  Sort the original data in descending order.
	 */
	public static final int DESCENDING = 3;


////////////////////
// Members Variables
////////////////////

	/**
	 * The index of the column that is currently sorted.  (-1 if no column has been sorted.)
	 */
	protected int m_nCurrentlySortedColumn = -1;

	/**
	 * The current sorting method being applied.  Must be one of: NONE, ASCENDING or DESCENDING
	 */
	protected int m_nCurrentSortingMethod = NONE;

	/**
	 * The table that displays this model.
	 */
	protected JTable m_jtTable;

	/**
	 * Our peer, whose data we are to sort.
	 */
	protected TableModel m_tmPeer;

	/**
	 * Maps index of rows in the sorted data (into a JTable) back to the index in the original
	 * unsorted data (of a TableModel).
	 */
	protected int[] m_anSortedRowIndex;

	/**
	 * Defines which collation rules to use.
	 */
	protected Collator m_collator = Collator.getInstance();


////////////////////
// Object Methods
////////////////////

	/**
	 * Create an empty default <code>TableModelColumnSorted</code>.
	 * A table must be set via {@link #setTable(javax.swing.JTable)} before it can be used.
	 */
	public TableModelColumnSorted()
	{
		m_tmPeer = new DefaultTableModel();

		m_collator.setStrength(Collator.SECONDARY);
		m_collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
	}

	/**
	 * Create a <code>TableModelColumnSorted</code> wrapped around the table model
	 * already set in the supplied <code>JTable</code>.
	 *
	 * @param jtTable
	 */
	public TableModelColumnSorted(JTable jtTable)
	{
		this(jtTable.getModel(), jtTable);
	}

	/**
	 * Create a <code>TableModelColumnSorted</code> to wrap the supplied <code>TableModel</code>
	 * and updat the supplied <code>JTable</code> to use this new model.
	 *
	 * @param tmPeer
	 * @param jtTable
	 */
	public TableModelColumnSorted(TableModel tmPeer, JTable jtTable)
	{
		m_tmPeer = tmPeer;
		setTable(jtTable);

		m_tmPeer.addTableModelListener(this);

		m_collator.setStrength(Collator.SECONDARY);
		m_collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
	}
	

	/**
	 * Sets the specified table for this <code>TableModelColumnSorted</code>
	 *
	 * @param jtTable the table to use
	 */
	public synchronized void setTable(JTable jtTable)
	{
		m_jtTable = jtTable;

		HeaderClickListener hcl = new HeaderClickListener(this);
		
		m_jtTable.getTableHeader().addMouseListener(hcl);
		
		m_jtTable.setModel(this);
	}


	/**
	 * Resort the table.
	 * This is useful if the content of the original model changes.
	 */
	public void resort()
	{
		sortByColumn(m_nCurrentlySortedColumn, false);
	}


	/**
	 * Sort the data in the TableModel by the values of a particular column.
	 *
	 * @param nColumn   Column to sort on
	 * @param cycleOrder Rotates the sorting order if this is true or
	 * keeps it the same if this is false
	 */
	public synchronized void sortByColumn(int nColumn, boolean cycleOrder)
	{
		int sortMethod = m_nCurrentSortingMethod;

		if( m_nCurrentlySortedColumn != nColumn )
		{
			// A newly selected column is always sorted ascending; no cycling
			cycleOrder = false;

			sortMethod = ASCENDING;
		}

		m_nCurrentlySortedColumn = nColumn;

		if( cycleOrder )
		{
			switch( m_nCurrentSortingMethod )
			{
				case NONE:
					sortMethod = ASCENDING;
					break;

				case ASCENDING:
					sortMethod = DESCENDING;
					break;

				case DESCENDING:
					sortMethod = ASCENDING;
					break;

				default:
					sortMethod = ASCENDING;
					break;
			}
		}

		// If we aren't sorting at all then just say that the data has changed and it will
		// be handled correctly in all cases
		if( sortMethod == NONE )
		{
			// Notify listeners that the data has been changed
			Runnable r1 = new DataChangeNotifier(this);

			if( SwingUtilities.isEventDispatchThread() )
			{
				r1.run();
			}
			else
			{
				SwingUtilities.invokeLater(r1);
			}

			// Remember the new sort order
			m_nCurrentSortingMethod = sortMethod;
			return;
		}

		//
		// Create the sort key by looking up the proper collation key in the collator
		//
		SortableRow[] spa = new SortableRow[getRowCount()];
		Object oSortKey;

		for( int i = 0; i < getRowCount(); ++i )
		{
			int nRow = (m_anSortedRowIndex == null || getRowCount() != m_anSortedRowIndex.length)
					? i
					: m_anSortedRowIndex[i];

			// Get the object that we are sorting by
			oSortKey = m_tmPeer.getValueAt(nRow, m_nCurrentlySortedColumn);

			// See if the object supports Comparable or is an InterfaceStringComparable
			if( oSortKey == null )
			{
				Trace.logError(NULL_SORTKEY, NULL_SORTKEY_MESSAGE);
				return;
			}
			else if( !(oSortKey instanceof Comparable) &&
					 !(oSortKey instanceof InterfaceStringComparable) )
			{
				Trace.logError(INVALID_SORTKEY, LEFT + oSortKey.getClass().getName() + RIGHT);
				return;
			}
			else if( oSortKey instanceof String ||
					 (oSortKey instanceof InterfaceStringComparable &&
					  ((InterfaceStringComparable)oSortKey).isStringComparable()) )
			{
				oSortKey = m_collator.getCollationKey(oSortKey.toString());
			}

			// Determine if the row is currently selected or not
			boolean bSelected =
					m_jtTable.isRowSelected(i);

			spa[i] = new SortableRow(
					this,
					(Comparable) oSortKey,
					nRow,
					bSelected);
			
		}

		//
		// Perform the JVM sort
		//
		if( sortMethod == DESCENDING )
		{
			Arrays.sort(spa, m_compDescending);
		}
		else
		{
			Arrays.sort(spa, m_compAscending);
		}

		//
		// copy back the results
		//
		m_anSortedRowIndex = new int[spa.length];
		boolean[] sa_bSelected = new boolean[spa.length];

		for( int i = 0; i < m_anSortedRowIndex.length; ++i )
		{
			m_anSortedRowIndex[i] = spa[i].getRowIndex();
			sa_bSelected[i] = spa[i].isSelected();
		}

		Runnable r = new SelectionRestorer(this, sa_bSelected);

		if( SwingUtilities.isEventDispatchThread() )
		{
			r.run();
		}
		else
		{
			SwingUtilities.invokeLater(r);
		}

		// Remember the new sort order
		m_nCurrentSortingMethod = sortMethod;
	}

	/**
	 * Gets the row index that corresponds to the passed in row index.
	 *
	 * @param nRow The row number in the table.
	 * @return The row number in TableModel.
	 */
	public int getSortedRowIndexAt(int nRow)
	{
		return mapIndex(nRow);
	}


	/**
	 * Call this to double-check if the table is still in good health.
	 * If the row mapping no longer matches the size of the wrapped model, the table is resorted.
	 *
	 */
	protected synchronized void checkTable()
	{
		// See if our old mapping of rows matches a re-calculation of the ones that we are supposed
		// to get
		if( m_anSortedRowIndex == null ||
				m_anSortedRowIndex.length == m_tmPeer.getRowCount() )
		{
			return;
		}

		// Re-sort ourselves, to get back in sync
		resort();


	}


//////////////////////////////
// TableModel Implementation
//////////////////////////////

	/**
	 * Notify all listeners that the data has changed.
	 *
	 * @param tme
	 */
	public void fireTableChanged(TableModelEvent tme)
	{
		if( SwingUtilities.isEventDispatchThread() )
		{
			// Yes, we are already running on the Swing thread, just go ahead and fire the
			// the notification
			fireTableChangedNow(tme);
		}
		else
		{
			// We are not running on the Swing thread.  Setup a Runnable to fire the
			// notification from the proper thread.
			SwingUtilities.invokeLater(new TableEventDispatcher(this, tme));
		}
	}


	/**
	 * Sends the event to any listeners.  The Runnable above reaches it through
	 * {@link #dispatchTableChanged(TableModelColumnSorted, TableModelEvent)}.
	 *
	 * @param tme
	 */
	private void fireTableChangedNow(TableModelEvent tme)
	{
		// Make sure we are now on the Swing thread.
		Assert.isEventDispatchThread();

		super.fireTableChanged(tme);
	}


	/**
	 * Packs the specified column based on the size of the header and data.
	 *
	 * @param col The index of the column.
	 * @param wiggle The number of pixels of extra room to include (i.e. padding on each side will be
	 * <code>wiggle</code> and not <code>wiggle / 2</code>).
	 */
	public void packColumn(int col, int wiggle)
	{
		DefaultTableColumnModel cm =
				(DefaultTableColumnModel)(m_jtTable.getColumnModel());

		// get the column
		TableColumn c = cm.getColumn(col);

		// get the header renderer
		TableCellRenderer r = c.getHeaderRenderer();

		// if no renderer is defined for the header, then
		// get the default one from the header
		if( r == null )
		{
			r = m_jtTable.getTableHeader().getDefaultRenderer();
		}

		int nMax = 0;

		Object value = c.getHeaderValue();

		Component comp = r.getTableCellRendererComponent(
				m_jtTable,
				value,
				false, false, 0, 0);

		nMax = (int) comp.getPreferredSize().getWidth();

		for( int i = 0; i < m_jtTable.getRowCount(); i++ )
		{
			TableCellRenderer r2 =
					m_jtTable.getCellRenderer(i, col);

			comp = r2.getTableCellRendererComponent(
					m_jtTable,
					m_jtTable.getValueAt(i, col),
					false, false, i, col);

			nMax = Math.max(nMax,
			                (int) (comp.getPreferredSize().getWidth()));
		}

		c.setPreferredWidth(nMax + 2 * wiggle);
	}


	/**
	 * Packs the all columns of the table whith wiggle value
	 *
	 * @param wiggle The number of pixels of extra room to include (i.e. padding on each side will be
	 * <code>wiggle</code> and not <code>wiggle / 2</code>).
	 */
	public void packAllColumns(int wiggle)
	{
		for( int line = 0; line < getColumnCount(); line++ )
		{
			packColumn(line, wiggle);
		}
	}

	/**
	 * Returns the number of rows in the model.
	 * A <code>JTable</code> uses this method to determine how many rows it
	 * should display.  This method should be quick, as it
	 * is called frequently during rendering.
	 *
	 * @return the number of rows in the model
	 * @see #getColumnCount
	 */
	public int getRowCount()
	{
		return m_tmPeer.getRowCount();
	}


	/**
	 * Returns the number of columns in the model. A
	 * <code>JTable</code> uses this method to determine how many columns it
	 * should create and display by default.
	 *
	 * @return the number of columns in the model
	 * @see #getRowCount
	 */
	public int getColumnCount()
	{
		return m_tmPeer.getColumnCount();
	}


	/**
	 * Returns the name of the column at <code>columnIndex</code>.  This is used
	 * to initialize the table's column header name.  Note: this name does
	 * not need to be unique; two columns in a table can have the same name.
	 *
	 * @param columnIndex the index of the column
	 * @return the name of the column
	 */
	public String getColumnName(int columnIndex)
	{
		return m_tmPeer.getColumnName(columnIndex);
	}


	/**
	 * Returns the most specific superclass for all the cell values
	 * in the column.  This is used by the <code>JTable</code> to set up a
	 * default renderer and editor for the column.
	 *
	 * @param columnIndex the index of the column
	 * @return the common ancestor class of the object values in the model.
	 */
	public Class getColumnClass(int columnIndex)
	{
		return m_tmPeer.getColumnClass(columnIndex);
	}


	/**
	 * Returns true if the cell at <code>rowIndex</code> and
	 * <code>columnIndex</code>
	 * is editable.  Otherwise, <code>setValueAt</code> on the cell will not
	 * change the value of that cell.
	 *
	 * @param rowIndex    the row whose value to be queried
	 * @param columnIndex the column whose value to be queried
	 * @return true if the cell is editable
	 * @see #setValueAt
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		int index = mapIndex(rowIndex);
		return m_tmPeer.isCellEditable(index, columnIndex);
	}


	/**
	 * Returns the value for the cell at <code>columnIndex</code> and
	 * <code>rowIndex</code>.
	 *
	 * @param rowIndex    the row whose value is to be queried
	 * @param columnIndex the column whose value is to be queried
	 * @return the value Object at the specified cell
	 */
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		checkTable();

		// If we are not sorting, then just forward the call on
		if( m_nCurrentSortingMethod == NONE )
		{
			return m_tmPeer.getValueAt(rowIndex, columnIndex);
		}

		return m_tmPeer.getValueAt(m_anSortedRowIndex[rowIndex], columnIndex);
	}


	/**
	 * Sets the object value for the cell at <code>columnIndex</code> and
	 * <code>rowIndex</code>.  <code>aValue</code> is the new value.  This method
	 * will generate a <code>tableChanged</code> notification.
	 *
	 * @param aValue      the new value; this can be null
	 * @param rowIndex    the row whose value is to be changed
	 * @param columnIndex the column whose value is to be changed
	 * @see #getValueAt
	 * @see #isCellEditable
	 */
	public void setValueAt(Object aValue,
	                       int rowIndex,
	                       int columnIndex)
	{
		checkTable();

		// The TableModel that we are wrapping won't know a thing about
		// the new sort order so we need to map the row index to the Sorted Array
		// before we call setValueAt
		m_tmPeer.setValueAt(aValue, mapIndex(rowIndex), columnIndex);
	}


///////////////////////////////////////////////////////
// InterfaceTableModelWrapper Implementation
///////////////////////////////////////////////////////

	/* (non-Javadoc)
	 * @see com.valtarex.lib.gui.components.InterfaceTableModelWrapper#getNestedModel()
	 */
	public TableModel getNestedModel()
	{
		return m_tmPeer;
	}

///////////////////////////////////////////////////////
// InterfaceSortableTableModel Implementation
///////////////////////////////////////////////////////

	/**
	 * Maps a row of this model to the corresponding row of the wrapped model.
	 */
	public int mapIndex(int row)
	{
		if( m_anSortedRowIndex == null )
		{
			return row;
		}
		else
		{
			return m_anSortedRowIndex[row];
		}
	}


	/*
		* (non-Javadoc)
		* @see com.valtarex.lib.gui.components.InterfaceSortableTableModel#sort(int)
		*/
	public void sort(int col)
	{
		sortByColumn(col, getSortColumn() == col);
	}


	/*
		* (non-Javadoc)
		* @see com.valtarex.lib.gui.components.InterfaceSortableTableModel#getSortColumn()
		*/
	public int getSortColumn()
	{
		return m_nCurrentlySortedColumn;
	}


	/*
		* (non-Javadoc)
		* @see com.valtarex.lib.gui.components.InterfaceSortableTableModel#isAscending()
		*/
	public boolean isAscending()
	{
		return m_nCurrentSortingMethod == ASCENDING;
	}


	/**
	 * We need to know about any changes to the table so that we keep our mapping up to date
	 *
	 * @param e
	 */
	public void tableChanged(TableModelEvent e)
	{
		int col = e.getColumn();

		//
		// If we get this event, the structure of the table must have changed
		//
		if( col == TableModelEvent.ALL_COLUMNS )
		{
			resort();
			return;
		}

		//
		// If we are sorting on this column, then we need to resort
		//
		if( col == m_nCurrentlySortedColumn )
		{
			sortByColumn(col, false);
			return;
		}

		// Check our sizes;
		// if there is not a 1-to-1 relationship between rows in the original
		// and this TableModel we must re-build the entire table on each change
		if( m_anSortedRowIndex != null && getRowCount() != m_anSortedRowIndex.length )
		{
			resort();
			return;
		}

		// Notify our own listeners that the underlying data has changed.  Since the
		// data has changed we can't just pass on this event since the rows have probably
		// changed in the model.
		fireTableDataChanged();
	}


	/**
	 * Fires the event on the given model; used by the Runnable that dispatches events
	 * on the Swing thread.
	 */
	static void dispatchTableChanged(TableModelColumnSorted model, TableModelEvent tme)
	{
		model.fireTableChangedNow(tme);
	}


	////////////////////
	// Comparator implementations for sorting
	////////////////////

	/**
	 * For sorting in our ascending order.
	 */
	private final static Comparator m_compAscending =
			new NaturalOrderComparator(null);

	/**
	 * For sorting in our descending order.
	 */
	private final static Comparator m_compDescending =
			new ReverseComparator(m_compAscending);

	/*
	 * Encoded strings, decoded when the class is initialised.
	 */
	private static final String[] lookupStrings =
			{
					decodeStrings(toXorChars("")),
					decodeStrings(toXorChars("")),
					decodeStrings(toXorChars("")),
					decodeStrings(toXorChars("")),
					decodeStrings(toXorChars("")),
			};

	private static final String NULL_SORTKEY = lookupStrings[2];
	private static final String NULL_SORTKEY_MESSAGE = lookupStrings[4];
	private static final String INVALID_SORTKEY = lookupStrings[3];
	private static final String LEFT = lookupStrings[0];
	private static final String RIGHT = lookupStrings[1];


	private static char[] toXorChars(String orig)
	{
		char[] cx;
		cx = orig.toCharArray();
		if( cx.length < 2 )
		{
			final int xorOffset = 0x25;
			cx[0] ^= xorOffset;
		}
		return cx;
	}


	private static String decodeStrings(char[] enc)
	{
		int xorIt = 0x25;
		for( int i = 0, len = enc.length; i < len; i++ )
		{
			switch( i % 5 )
			{
				case 0:
					xorIt = 0x76;
					break;
				case 1:
					xorIt = 0x26;
					break;
				case 2:
					xorIt = 0x36;
					break;
				case 3:
					xorIt = 0x51;
					break;
				case 4:
					xorIt = 0x25;
			}
			enc[i] ^= xorIt;
		}

		return new String(enc).intern();
	}


}
