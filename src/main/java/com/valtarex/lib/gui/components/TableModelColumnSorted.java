package com.valtarex.lib.gui.components;

import com.valtarex.lib.debug.Assert;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.InterfaceStringComparable;
import com.valtarex.lib.util.ReverseComparator;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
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
 * Decorate a {@link TableModel} object to make it sortable by column.  Also provides the
 * ability to automatically pack column widths to their minimum size.
 *
 */
public class TableModelColumnSorted extends AbstractTableModel
        implements InterfaceTableModelWrapper, InterfaceSortableTableModel {
    /** Have no sorting performed */
    public final static int NONE = 1;
    /** Sort in ascending order */
    public final static int ASCENDING = 2;
    /** Sort in descending order */
    public final static int DESCENDING = 3;

    /** column the model is currently sorted on */
    protected int m_nCurrentlySortedColumn = -1;
    /** sorting mechanism currently in use */
    protected int m_nCurrentSortingMethod = NONE;
    /**
     * JTable object, this decorator is attached to. We need this reference to keep the row
     * selection across sorting.
     */
    protected JTable m_jtTable;
    /** <code>TableModel</code> this sorts. */
    protected TableModel m_tmPeer;
    /** Array of indexes that map a row of the original table to the sorted table. */
    protected int[] m_anSortedRowIndex;
    /** <code>Collator</code> to use for sorting. */
    protected Collator m_collator = Collator.getInstance();

    private static final Comparator m_compAscending;
    private static final Comparator m_compDescending;

    static {
        // The sorted elements are OrderedValueWrappers, so comparisons go through their compareTo
        // on the cached values.
        m_compAscending = new ComparableComparator();
        // Used for DESCENDING sorts.
        m_compDescending = new ReverseComparator(m_compAscending);
    }

    /**
     * Constructor.
     */
    public TableModelColumnSorted() {
        // Wraps an empty DefaultTableModel with no table and no peer listener. setTable must be
        // called before sorting or packing, since both dereference m_jtTable.
        m_tmPeer = new DefaultTableModel();

        m_collator.setStrength(Collator.SECONDARY);
        // With canonical decomposition, precomposed and decomposed forms of the same accented text
        // collate equally.
        m_collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
    }

    /**
     * Constructor.  Use the model from the given table as the table to decorate.
     * 
     * @param table <code>JTable</code> whose model this will decorate.
     */
    public TableModelColumnSorted(JTable table) {
        this(table.getModel(), table);
    }

    /**
     * Constructor.
     * 
     * @param peerTableModel <code>TableModel</code> that is wrapped by this class.
     * @param table <code>JTable</code> that will use this model; also used to register
     * listeners.
     */
    public TableModelColumnSorted(TableModel peerTableModel, JTable table) {
        super();

        m_tmPeer = peerTableModel;
        // setTable also installs this model on the table and adds a header mouse listener.
        setTable(table);

        // Peer changes arrive in tableChanged, which re-sorts or refires them.
        m_tmPeer.addTableModelListener(this);

        m_collator.setStrength(Collator.SECONDARY);
        m_collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
    }

    /**
     * Set the <code>JTable</code> that will use this model.
     * 
     * @param table <code>JTable</code> using this model; also used to register listeners.
     */
    public synchronized void setTable(JTable table) {
        m_jtTable = table;
        MouseAdapter mouseListener = new MouseAdapter() {
            int m_nMousePressedColumn;
            int[] nSelRows;

            public void mousePressed(MouseEvent e) {
                // remember the selected rows before performing any sorting
                nSelRows = m_jtTable.getSelectedRows();

                // determine the model column index that corresponds to the view column
                int columnIndex = m_jtTable.getColumnModel().getColumnIndexAtX(e.getX());
                // View and model column order can differ once columns are dragged, so sorting
                // always uses the model index.
                columnIndex = m_jtTable.convertColumnIndexToModel(columnIndex);

                // set the index for this mouse press
                m_nMousePressedColumn = columnIndex;

                m_jtTable.getTableHeader().repaint();
            }

            public void mouseReleased(MouseEvent e) {
                // the table's sorted on mouse released; make sure we get the same
                // column as when the mouse was pressed

                // determine the model column index that corresponds to the view column
                int columnIndex = m_jtTable.getColumnModel().getColumnIndexAtX(e.getX());
                columnIndex = m_jtTable.convertColumnIndexToModel(columnIndex);

                // reselect the rows that were selected when the mouse was pressed
                for (int nCount = 0; nCount < nSelRows.length; nCount++) {
                    // The rows captured at press time are restored before sorting so that
                    // sortByColumn records and carries the same selection across the reorder.
                    m_jtTable.addRowSelectionInterval(nSelRows[nCount], nSelRows[nCount]);
                }

                // sort column if ok
                if (m_nMousePressedColumn == columnIndex && columnIndex >= 0) {
                    sortByColumn(columnIndex, true);
                }
                m_jtTable.getTableHeader().repaint();
            }
        };
        m_jtTable.getTableHeader().addMouseListener(mouseListener);
        m_jtTable.setModel(this);
    }

    /**
     * Resort the table based on the current column and sort order. This does not sort
     * if the table is not already sorted.
     */
    public void resort() {
        // Passing false keeps the current direction. With no column sorted yet, the column is -1
        // and only a data-changed event is fired.
        sortByColumn(m_nCurrentlySortedColumn, false);
    }

    /**
     * Sort the table based on the given column and sort type.
     * 
     * @param nColumnIndex index of the column to sort by, according to the model.
     * @param bToggleSortingMethod <code>boolean</code> value.  When <code>false</code>, the
     * sort type is left alone and the table is sorted again with it.  This parameter is
     * ignored if the given column is different than the currently-sorted column: when the
     * column is changed, the sort method is set to be ascending.
     * <p>
     * If the column contains a <code>null</code> or non-comparable value, an error is
     * logged and no sorting is performed.
     */
    public synchronized void sortByColumn(int nColumnIndex, boolean bToggleSortingMethod) {
        // sort type is a function of current sort method
        // which is cycled ASC -> DESC -> ASC -> DESC
        int nNextSortingMethod;

        // if the active column is changing, reset the sort method
        if (m_nCurrentlySortedColumn != nColumnIndex) {
            // Switching to a new column always starts ascending, whether or not a toggle was
            // requested.
            bToggleSortingMethod = false;
            // next sort will be ascending
            nNextSortingMethod = ASCENDING;
        } else {
            nNextSortingMethod = m_nCurrentSortingMethod;
        }

        // make the given column the sorted column
        m_nCurrentlySortedColumn = nColumnIndex;

        // only change the sort method when requested
        if (bToggleSortingMethod) {
            switch (m_nCurrentSortingMethod) {
                case NONE:
                    // next sort is ascending
                    nNextSortingMethod = ASCENDING;
                    break;
                case ASCENDING:
                    // next sort is descending
                    nNextSortingMethod = DESCENDING;
                    break;
                case DESCENDING:
                    // skip the "NONE" option as this cycle is
                    // ALWAYS ascending->descending->ascending->...
                    nNextSortingMethod = ASCENDING;
                    break;
                default:
                    nNextSortingMethod = ASCENDING;
            }
        }

        // This is NONE only when nothing is toggled and the column is unchanged while still
        // unsorted. For example, resort() before any header click passes column -1 and just
        // refires the data.
        if (nNextSortingMethod != NONE) {
            // cache values and row indexes for sorting.  Values are cached
            // as 'Comparable' objects.
            OrderedValueWrapper[] aoValueList;
            aoValueList = new OrderedValueWrapper[getRowCount()];

            for (int row = 0; row < getRowCount(); row++) {
                // which sorted row index to check
                int sortedRow;

                // if there's a sort, use the sorted row index
                if (m_anSortedRowIndex != null && getRowCount() == m_anSortedRowIndex.length)
                {
                    // Reading through the current mapping means each re-sort starts from the order
                    // on screen. Arrays.sort on objects is stable, so rows with equal keys keep
                    // their previous relative order, and isRowSelected(row) below refers to the
                    // same view row. When the row count no longer matches the mapping, the old
                    // mapping is discarded and peer order is used instead.
                    sortedRow = m_anSortedRowIndex[row];
                } else {
                    sortedRow = row;
                }
                // Reads the peer directly rather than this.getValueAt, which would run checkTable
                // and could call resort again from inside this sort.
                Object obj = m_tmPeer.getValueAt(sortedRow, nColumnIndex);

                // if the current entry is null, abort the sort (we can't sort it!)
                if (obj == null) {
                    Trace.logError(
                    "DS NMM TableModelColumnSorted", "Cannot sort table containing null values");
                    // On this early return the new column has already been stored, but the sort
                    // method and the mapping are left unchanged and no event is fired.
                    return;
                }
                // log an error if the object's not comparable
                if (!(obj instanceof Comparable) && !(obj instanceof InterfaceStringComparable)) {
                    Trace.logError("DS NMM TableModelColumnSorted", "Cannot sort table "
                            + "containing object of type (" + obj.getClass().getName() + ").");
                    // abort the sort
                    return;
                }

                // if the object is a string or is string-comparable, then use
                // a collator to localize the comparison.
                if (obj instanceof java.lang.String || (obj instanceof InterfaceStringComparable)
                        && (((InterfaceStringComparable) obj).isStringComparable())) {
                    // Strings and string-comparable values are replaced by CollationKeys so
                    // ordering follows the locale collator. At SECONDARY strength, case
                    // differences are ignored but accent differences still count.
                    obj = m_collator.getCollationKey(obj.toString());
                }

                // remember whether the row is selected
                boolean bIsSelected = m_jtTable.isRowSelected(row);
                aoValueList[row] = new OrderedValueWrapper((Comparable) obj, sortedRow, bIsSelected);
            }

            // sort the list of values and corresponding row indexes
            if (nNextSortingMethod == DESCENDING) {
                Arrays.sort(aoValueList, m_compDescending);
            } else {
                Arrays.sort(aoValueList, m_compAscending);
            }

            // put the row indexes of the sorted values into the sorted row
            // index array
            m_anSortedRowIndex = new int[aoValueList.length];
            // Final copy of the selection flags so the Runnable can read them after this method
            // returns.
            final boolean[] abIsSelected = new boolean[aoValueList.length];
            for (int i = 0; i < m_anSortedRowIndex.length; i++) {
                m_anSortedRowIndex[i] = aoValueList[i].getRowIndex();
                abIsSelected[i] = aoValueList[i].isSelected();
            }

            // UI changes must be made from within the event dispatch thread.
            Runnable r = new Runnable() {
                public void run() {
                    // A full data-changed event makes the JTable drop its selection, so the rows
                    // captured in abIsSelected are reselected only after it fires, at their new
                    // view positions.
                    fireTableDataChanged();

                    // Now that we're set up, reselect all desired rows.
                    for (int i = 0; i < m_anSortedRowIndex.length; i++) {
                        if (abIsSelected[i]) {
                            m_jtTable.addRowSelectionInterval(i, i);
                        }
                    }
                }
            };
            // On the dispatch thread the event fires at once, so the table sees the new order
            // before this method returns. Otherwise it is queued.
            if (SwingUtilities.isEventDispatchThread()) {
                r.run();
            } else {
                SwingUtilities.invokeLater(r);
            }
        } else {
            Runnable r = new Runnable() {
                public void run() {
                    fireTableDataChanged();
                }
            };
            if (SwingUtilities.isEventDispatchThread()) {
                r.run();
            } else {
                SwingUtilities.invokeLater(r);
            }
        }

        // now that everything's ok, save the current sorting method
        m_nCurrentSortingMethod = nNextSortingMethod;
    }

    /**
     * Return the row from the nested table model that is mapped to the given row of this
     * table model. This generally means that it returns the given row if this model is
     * currently <EM>not</EM> being sorted, or it maps to the row index in the
     * {@link TableModel}, given that this model is sorted.
     * 
     * @param i <code>int</code> row in this <code>TableModel</code> which needs to be
     * mapped to the row in the inner <code>TableModel</code>.
     */
    public int getSortedRowIndexAt(int i) {
        return mapIndex(i);
    }

    /**
     * Check to see if the table's true row count is still in sync with ours.
     */
    protected synchronized void checkTable() {
        // An unsorted model has no mapping to go stale.
        if (m_anSortedRowIndex == null) {
            return;
        }
        if (m_anSortedRowIndex.length != m_tmPeer.getRowCount()) {
            resort();
        }
    }

    /**
     * Every AbstractTableModel fire method ends up here, so events raised on other threads,
     * including a peer's, reach listeners only on the event dispatch thread.
     */
    public void fireTableChanged(final TableModelEvent e) {
        // if we're being called from another thread, redirect to event queue to ensure
        // that we're running within the event dispatch thread.
        if (!SwingUtilities.isEventDispatchThread()) {
            final TableModelEvent tme = e;
            Runnable r = new Runnable() {
                public void run() {
                    localFireTableChanged(tme);
                }
            };
            SwingUtilities.invokeLater(r);
        } else {
            localFireTableChanged(e);
        }
    }

    private void localFireTableChanged(TableModelEvent e) {
        // Only reached directly on the dispatch thread or through invokeLater.
        Assert.isEventDispatchThread();
        super.fireTableChanged(e);
    }

    /**
     * Pack the column so that the width of the column is sufficient to hold the widest
     * value in the column.
     * 
     * @param nColumn <code>int</code> column index, per the table's column model.
     * @param nMargin <code>int</code> margin
     */
    public void packColumn(int nColumn, int nMargin) {
        // get the column's renderer's size, determine the largest width, and set the
        // columns preferred width to that value.

        DefaultTableColumnModel dtcmColumnModel;
        // The table's column model must be a DefaultTableColumnModel, or this cast throws
        // ClassCastException.
        dtcmColumnModel = (DefaultTableColumnModel) m_jtTable.getColumnModel();
        TableColumn tcCol = dtcmColumnModel.getColumn(nColumn);
        Component comp;
        int nMaxWidth = 0;

        // start off by allowing the header to set the max width
        TableCellRenderer renderer = tcCol.getHeaderRenderer();
        if (renderer == null) {
            renderer = m_jtTable.getTableHeader().getDefaultRenderer();
        }
        comp = renderer.getTableCellRendererComponent(m_jtTable, tcCol.getHeaderValue(), false,
                false, 0, 0);
        // The header width is the starting maximum, so a packed column is never narrower than its
        // header.
        nMaxWidth = comp.getPreferredSize().width;

        // look at every instance of every of the columns contents, check the width via
        // the renderer
        for (int nRow = 0; nRow < m_jtTable.getRowCount(); nRow++) {
            // Each cell's own renderer is asked, since renderers may differ per row.
            renderer = m_jtTable.getCellRenderer(nRow, nColumn);
            comp = renderer.getTableCellRendererComponent(m_jtTable, m_jtTable.getValueAt(nRow,
                    nColumn), false, false, nRow, nColumn);
            nMaxWidth = Math.max(nMaxWidth, comp.getPreferredSize().width);
        }

        // add on enough for the margins on either side
        nMaxWidth += 2 * nMargin;
        // Margin is added on both sides. For example, a widest value of 80 pixels with margin 4
        // gives 88.
        tcCol.setPreferredWidth(nMaxWidth);
    }

    /**
     * Pack all the columns so that the width of the column is sufficient to hold the
     * widest value in the column.
     * 
     * @param nMargin <code>int</code> margin
     */
    public void packAllColumns(int nMargin) {
        for (int i = 0; i < getColumnCount(); i++) {
            packColumn(i, nMargin);
        }
    }

    /**
     * Get the number of rows in the underlying {@link TableModel}.
     */
    public int getRowCount() {
        return m_tmPeer.getRowCount();
    }

    /**
     * Get the column count of the underlying {@link TableModel}.
     */
    public int getColumnCount() {
        return m_tmPeer.getColumnCount();
    }

    /**
     * Get the column name at column index <code>nIndex</code> from the underlying
     * {@link TableModel}.
     * 
     * @param nIndex <code>int</code> column index in the <code>TableModel</code>.
     */
    public String getColumnName(int nIndex) {
        return m_tmPeer.getColumnName(nIndex);
    }

    /**
     * Get the column class of the underlying {@link TableModel}.
     * 
     * @param nIndex <code>int</code> column index in the <code>TableModel</code>.
     */
    public Class getColumnClass(int nIndex) {
        return m_tmPeer.getColumnClass(nIndex);
    }

    /**
     * Determine whether the given cell represented by <code>nRowIndex</code> and
     * <code>nColumnIndex</code> is editable by remapping the row index and calling
     * {@link TableModel#isCellEditable(int,int)} on that index.
     * <p>
     * Note: the column index is not affected by sorting.
     * 
     * @param nRowIndex <code>int</code> row index before the row has been mapped via
     * sorting.
     * @param nColumnIndex <code>int</code> column index in the <code>TableModel</code>.
     * 
     * @return <code>boolean</code> value;
     */
    public boolean isCellEditable(int nRowIndex, int nColumnIndex) {
        int nRow = mapIndex(nRowIndex);
        return m_tmPeer.isCellEditable(nRow, nColumnIndex);
    }

    /**
     * Get the value in the given cell, mapping the row index to the index in the underlying
     * {@link TableModel}.  Also check to make sure the table's true row count is
     * still in sync with ours.
     * 
     * @param nRow <code>int</code> row in this <code>TableModel</code>.
     * @param nColumn <code>int</code> column in this <code>TableModel</code>.
     * 
     * @return <code>Object</code> representing the value in the given cell.
     */
    public Object getValueAt(int nRow, int nColumn) {
        // If the peer gained or lost rows, the mapping is rebuilt here before
        // m_anSortedRowIndex[nRow] is read. Otherwise a stale, shorter array could be indexed out
        // of range.
        checkTable();
        // If no sorting, return value from original table model.
        if (m_nCurrentSortingMethod == NONE) {
            // While unsorted, view rows equal peer rows even if an old mapping array still exists.
            return m_tmPeer.getValueAt(nRow, nColumn);
        }
        // Otherwise, return value from original table at row mapped by the sorter.
        return m_tmPeer.getValueAt(m_anSortedRowIndex[nRow], nColumn);
    }

    /**
     * Set the value at the cell after mapping the row index to the index in the underlying
     * {@link TableModel}. Also checks to make sure the table's true row count is
     * still in sync with ours.
     * 
     * @param value <code>Object</code> value to use for this cell.
     * @param nRow <code>int</code> row index before the row has been mapped via sorting.
     * @param nColumn <code>nColumn</code> column index. Not affected because of sorting.
     */
    public void setValueAt(Object value, int nRow, int nColumn) {
        checkTable();
        m_tmPeer.setValueAt(value, mapIndex(nRow), nColumn);
    }

    /**
     * Get the nested model being wrapped by this model.
     */
    public TableModel getNestedModel() {
        return m_tmPeer;
    }

    /**
     * Get the actual model index at the given index in this model.
     */
    public int mapIndex(int idx) {
        // Unlike getValueAt, this uses the mapping whenever one exists, regardless of the current
        // sort method.
        if (m_anSortedRowIndex != null) {
            idx = m_anSortedRowIndex[idx];
        }
        return idx;
    }

    /**
     * Tell this model to sort itself on the given column.
     */
    public void sort(int col) {
        // sort, toggling the sort order if the active sort column is the same as the
        // requested sort column
        int crntSortCol = getSortColumn();
        // Repeating the current column flips the direction. A different column starts ascending.
        sortByColumn(col, crntSortCol == col);
    }

    /**
     * Get the currently sorted column index, or -1 if the model isn't sorted.
     */
    public int getSortColumn() {
        return m_nCurrentlySortedColumn;
    }

    /**
     * Return <code>true</code> if this model is currently sorted in ascending order.
     */
    public boolean isAscending() {
        // False both when unsorted and when descending.
        return (m_nCurrentSortingMethod == ASCENDING);
    }

    /**
     * A row or column has changed in the underlying model. Resort if all columns or the
     * column being sorted on have been changed, or if the row count has changed.
     * 
     * @param tableModelEvent <code>TableModelEvent</code> describing the event.
     */
    public void tableChanged(TableModelEvent tableModelEvent) {
        int column = tableModelEvent.getColumn();
        // ALL_COLUMNS covers whole-table data and structure changes in the peer. resort keeps the
        // current column and direction.
        if (column == TableModelEvent.ALL_COLUMNS) {
            resort();
        }
        // if the column in the event is the one we're dynamically sorting on, resort
        // the model
        else if (column == m_nCurrentlySortedColumn) {
            sortByColumn(column, false);
            // if any rows have been added to the table model,
            // need to resort to avoid ArrayIndexOutOfBounds
        } else if (m_anSortedRowIndex != null && getRowCount() != m_anSortedRowIndex.length) {
            resort();
        } else {
            // Any other change is refired as a full data change, because the peer's row numbers in
            // the event do not match view rows while sorted.
            fireTableDataChanged();
        }
    }

    /**
     * Holds values and their corresponding rows for faster sorting.
     */
    class OrderedValueWrapper implements Comparable {
        Comparable m_cValue;
        int m_nRowIndex;
        boolean m_bIsSelected;

        /**
         * Create an <code>OrderedValueWrapper</code> instance for the given value that
         * is currently at row index <code>nRowIndex</code> and is/isn't selected.
         */
        OrderedValueWrapper(Comparable oValue, int nRowIndex, boolean bIsSelected) {
            m_cValue = oValue;
            m_nRowIndex = nRowIndex;
            m_bIsSelected = bIsSelected;
        }

        /**
         * Return the value wrapped by this object.
         */
        Object getValue() {
            return m_cValue;
        }

        /**
         * Get the row index for the wrapped value.
         */
        int getRowIndex() {
            return m_nRowIndex;
        }

        /**
         * @return boolean value stating whether the row is selected.
         */
        boolean isSelected() {
            return m_bIsSelected;
        }

        /**
         * Compare this object to the given object.
         */
        public int compareTo(Object obj) {
            if (obj instanceof OrderedValueWrapper) {
                // Compares the cached values, which are CollationKeys for text and the original
                // Comparable otherwise.
                return m_cValue.compareTo(((OrderedValueWrapper) obj).getValue());
            }
            // A non-wrapper argument compares as equal.
            return 0;
        }
    }

    /**
     * Orders <code>Comparable</code> objects by their natural ordering.
     */
    private static class ComparableComparator implements Comparator {
        /**
         * Test for equality.
         */
        public boolean equals(Object object) {
            // Only the same instance counts as equal.
            return (object == this);
        }

        /**
         * Compare the two objects.
         */
        public int compare(Object obj1, Object obj2) {
            Comparable comp1 = (Comparable) obj1;
            return comp1.compareTo(obj2);
        }
    }
}
