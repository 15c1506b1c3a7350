package com.xk72.charles.gui.navigator;

import com.xk72.charles.gui.lib.MemoryJTable;
import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.session.tables.TransactionField;
import com.xk72.charles.model.Transaction;

import java.awt.Component;

import javax.swing.RowSorter;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Table behind a TableNavigator; fixes the widths of its narrow columns and shares the rest by
 * weight.
 */
class NavigatorJTable$1
extends MemoryJTable {
    final TableNavigator owner;

    NavigatorJTable$1(TableNavigator tableNavigator, TableModel tableModel, boolean[] columnStates, RowSorter rowSorter, String string) {
        super(tableModel, columnStates, rowSorter, string);
        this.owner = tableNavigator;
    }

    @Override
    protected void layoutColumns() {
        // The icon column is fixed at 21 pixels, the same width getDefaultWidth gives
        // Transaction-typed columns.
        TableColumns.setColumnWidth(this, TransactionField.ICON.ordinal(), 21);
        TableColumns.sizeColumnToValue(this, TransactionField.HTTP_STATUS.ordinal(), 5, TableNavigator.DEFAULT_INTEGER, true);
        // "CONNECT" is used as the widest method name the column must fit.
        TableColumns.sizeColumnToValue(this, TransactionField.HTTP_METHOD.ordinal(), 5, "CONNECT", true);
        TableColumns.sizeColumnToValue(this, TransactionField.REQUEST_TIME.ordinal(), 5, TableNavigator.DEFAULT_DATE, true);
        TableColumns.sizeColumnToValue(this, TransactionField.DURATION.ordinal(), 5, TableNavigator.DEFAULT_DURATION, true);
        TableColumns.sizeColumnToValue(this, TransactionField.TOTAL_SIZE.ordinal(), 5, TableNavigator.DEFAULT_SIZE, true);
        // Runs after the fixed-width columns are sized, so host, path, status and info share what
        // is left in the ratio 0.2 : 0.4 : 0.1 : 0.3.
        TableColumns.distributeColumnWidths(this, TableNavigator.COLUMN_FIELDS, TableNavigator.COLUMN_WEIGHTS);
    }

    @Override
    protected int getDefaultWidth(int column) {
        Class<?> columnClass;
        if ((columnClass = this.getColumnClass(column)).equals(Transaction.class)) {
            return 21;
        }
        // Width is the larger of the header and a sample cell, plus 5 pixels of padding; a
        // 60-pixel header over a 40-pixel sample gives 65.
        return Math.max(this.measureWidth(this.getTableHeader().getDefaultRenderer(), this.getColumnModel().getColumn(column).getHeaderValue()), this.measureWidth(this.getCellRenderer(0, column), TableNavigator.defaultValueFor(columnClass))) + 5;
    }

    private int measureWidth(TableCellRenderer tableCellRenderer, Object object) {
        // Renders against row 0, column 0, unselected and unfocused, only to read a preferred
        // size.
        Component component = tableCellRenderer.getTableCellRendererComponent(this, object, false, false, 0, 0);
        return component.getPreferredSize().width;
    }

    @Override
    public boolean contains(int x, int y) {
        if (super.contains(x, y)) {
            return true;
        }
        return this.getParent() != null && this.getParent().contains(x, y);
    }
}
