package com.valtarex.lib.gui.components;

import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * JTableValtarex follows getNestedModel links from its own model to find a sortable one. It calls
 * mapIndex only on the outermost wrapper.
 */
public interface InterfaceTableModelWrapper extends TableModel, TableModelListener
{
    /** Returns the table model object that is being wrapped. */
    public TableModel getNestedModel();

    /** When a programmer wants to access or modify model data associated with a
     * visual row in JTable, this method should be called to convert between the JTable
     * row index and the wrapped model row index. */
    public int mapIndex(int nRow);
}
