package com.valtarex.lib.gui.components;

import javax.swing.table.TableModel;

/**
 * JTableValtarex finds such a model only if it is also an InterfaceTableModelWrapper. It reads
 * getSortColumn and isAscending to draw the header arrows.
 */
public interface InterfaceSortableTableModel extends TableModel
{
    /** This should sort the table data based on columnNum. If the column number
     * is the same as currently sorted, then the order should be flipped, otherwise
     * sort in ascending order. */
    public void sort(int nColumnNum);

    /** This should return the index of the column currently being sorted. This is
     * the column number that was passed in from the last call to sort(). */
    public int getSortColumn();

    /** This should return true if the table data is currently sorted in ascending
     * order. If the table data is sorted in descending order, or is not currently
     * sorted, this should return false. */        
    public boolean isAscending();
}
