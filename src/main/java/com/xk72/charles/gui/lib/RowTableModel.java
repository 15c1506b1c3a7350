/*
 * Table model over typed row objects, adding whole-row access, creation, removal, reordering and
 * bulk replacement of the row list.
 */
package com.xk72.charles.gui.lib;

import java.util.List;

import javax.swing.table.TableModel;

public interface RowTableModel<T> extends TableModel {

    boolean isRemovable(int index);

    void removeRows(int[] rows, int[] filteredModelRows);

    T newRow();

    int addRow(T row);

    T getRowAt(int index);

    void setRowAt(int index, T row);

    int[] moveRows(int[] indices, int direction);

    List<T> getRows();

    void setRows(List<T> rows);
}
