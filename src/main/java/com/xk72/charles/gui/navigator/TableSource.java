package com.xk72.charles.gui.navigator;

import javax.swing.RowSorter;
import javax.swing.table.TableModel;

/**
 * The model behind a TableNavigator; its table model returns a row's item for column -1.
 */
public interface TableSource<T> extends NavigatorHost<T> {

    TableModel getTableModel();

    /**
     * Maps view rows to model rows. rowOf answers in model rows, so convert before selecting in
     * the view.
     */
    RowSorter<? extends TableModel> getRowSorter();

    /**
     * The model row of the item; -1 when it is not in the table.
     */
    int rowOf(T item);
}
