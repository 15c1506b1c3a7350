/*
 * Shows items in a sortable, multi-select table, one item per row, and exposes the table as a
 * navigator. The constructor builds a NavigatorJTable from the source's table model and row
 * sorter, installs a renderer for each column class, and listens for selection events. Once a
 * selection change settles, it calls fireStateChanged. Items are always read from the model after
 * converting view rows to model rows, so point lookups and selections stay correct while the view
 * is sorted. isNavigable is false whenever sorting is on. Selecting by item asks the source for
 * the model row, converts it to a view row, and scrolls to it on a later event-thread turn.
 */
package com.xk72.charles.gui.navigator;

import com.xk72.charles.gui.lib.ColumnMouseListener;
import com.xk72.charles.gui.lib.MemoryJTable;
import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.session.tables.DateTimeTableCellRenderer;
import com.xk72.charles.gui.session.tables.DurationTableCellRenderer;
import com.xk72.charles.gui.session.tables.ResponseCodeTableCellRenderer;
import com.xk72.charles.gui.session.tables.SequenceNumber;
import com.xk72.charles.gui.session.tables.SizeTableCellRenderer;
import com.xk72.charles.gui.session.tables.TransactionField;
import com.xk72.charles.gui.session.tables.TransactionIconTableCellRenderer;
import com.xk72.charles.gui.session.tables.YesNoTableCellRenderer;
import com.xk72.charles.model.Transaction;

import java.awt.Component;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public abstract class TableNavigator<T>
extends NavigatorBase<T>
implements ListSelectionListener {
    /**
     * Model columns, by TransactionField ordinal, that share the remaining width in layoutColumns;
     * each is paired by position with COLUMN_WEIGHTS.
     */
    static final int[] COLUMN_FIELDS = new int[]{TransactionField.HOST.ordinal(), TransactionField.PATH.ordinal(), TransactionField.STATUS.ordinal(), TransactionField.INFO.ordinal()};
    /**
     * The weights sum to 1.0. PATH, the second field, gets 0.4, the largest share.
     */
    static final float[] COLUMN_WEIGHTS = new float[]{0.2f, 0.4f, 0.1f, 0.3f};
    /**
     * This and the following DEFAULT values are samples, not data. layoutColumns and
     * getDefaultWidth render them to measure the width of integer, duration, date and size
     * columns.
     */
    static final Integer DEFAULT_INTEGER = 999;
    private static final String CONNECT_METHOD = "CONNECT";
    static final Date DEFAULT_DATE = new Date();
    static final Long DEFAULT_DURATION = 99999L;
    static final SequenceNumber DEFAULT_SIZE = new SequenceNumber(1023L);
    private static final int CELL_PADDING = 5;
    protected MemoryJTable table;
    private TableSource<T> source;

    public TableNavigator(TableSource<T> tableSource) {
        super(tableSource);
        this.source = tableSource;
        TableModel tableModel = tableSource.getTableModel();
        // Column 0 and every Boolean, Date, Integer, Long or SequenceNumber column start true, and
        // the rest start false. For example, classes Transaction, String and Integer give true,
        // false, true. The flags go to MemoryJTable together with the key string.
        boolean[] columnStates = new boolean[tableModel.getColumnCount()];
        int column = 0;
        while (column < columnStates.length) {
            Class<?> columnClass = tableModel.getColumnClass(column);
            columnStates[column] = column == 0 || columnClass.equals(Boolean.class) || columnClass.equals(Date.class) || columnClass.equals(Integer.class) || columnClass.equals(Long.class) || columnClass.equals(SequenceNumber.class);
            ++column;
        }
        this.table = new NavigatorJTable(this, tableModel, columnStates, tableSource.getRowSorter(), "NavigatorJTable.TABLE_COLUMN_STATES");
        // Renderers are picked by column class, so every column of one class looks the same; for
        // example, every Long column is drawn as a duration.
        this.table.setDefaultRenderer(Transaction.class, new TransactionIconTableCellRenderer());
        this.table.setDefaultRenderer(Date.class, new DateTimeTableCellRenderer());
        this.table.setDefaultRenderer(Boolean.class, new YesNoTableCellRenderer());
        this.table.setDefaultRenderer(Long.class, new DurationTableCellRenderer());
        this.table.setDefaultRenderer(SequenceNumber.class, new SizeTableCellRenderer());
        this.table.setDefaultRenderer(Integer.class, new ResponseCodeTableCellRenderer());
        // getColumn finds the INFO column by its header name and throws if no column has that
        // name.
        this.table.addMouseListener(new ColumnMouseListener(this.table.getColumn(TransactionField.INFO.getName()).getModelIndex()));
        TableColumns.configure(this.table);
        // Lets NavigatorBase.navigatorOf, and through it the transfer handler, find this navigator
        // from the table.
        this.table.putClientProperty("charles.Navigator", this);
        this.table.setRowSelectionAllowed(true);
        this.table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        this.table.getSelectionModel().addListSelectionListener(this);
        // Rows are at least 20 pixels high but never shorter than the table's default height.
        this.table.setRowHeight(Math.max(this.table.getRowHeight(), 20));
        this.table.setDragEnabled(true);
        // Drops can land on a row or between rows.
        this.table.setDropMode(DropMode.ON_OR_INSERT);
    }

    /**
     * Returns the sample value for a column class. Any other class, such as Transaction or String,
     * gets null, which getDefaultWidth then renders as the value.
     */
    static Object defaultValueFor(Class<?> columnClass) {
        if (columnClass.equals(Integer.class)) {
            return DEFAULT_INTEGER;
        }
        if (columnClass.equals(Long.class)) {
            return DEFAULT_DURATION;
        }
        if (columnClass.equals(SequenceNumber.class)) {
            return DEFAULT_SIZE;
        }
        if (columnClass.equals(Date.class)) {
            return DEFAULT_DATE;
        }
        if (columnClass.equals(Boolean.class)) {
            return Boolean.TRUE;
        }
        return null;
    }

    @Override
    public final JComponent getComponent() {
        return this.table;
    }

    @Override
    public final boolean isNavigable() {
        // A sorted view is never navigable, whatever the base class computed.
        return !this.table.isSorted() && super.isNavigable();
    }

    @Override
    public final T getItemAt(int x, int y) {
        // rowAtPoint gives -1 for a point outside every row.
        int row = this.table.rowAtPoint(new Point(x, y));
        if (row != -1) {
            // The view row is converted to a model row because sorting reorders the view. Column
            // index -1 asks the model for the row's item, which is cast to T.
            return (T)this.table.getModel().getValueAt(this.table.convertRowIndexToModel(row), -1);
        }
        return null;
    }

    @Override
    public final List<T> getSelectedItems() {
        int[] selectedRows;
        // Returns null rather than an empty list when no row is selected. Otherwise items follow
        // the ascending order of the selected view rows.
        if ((selectedRows = this.table.getSelectedRows()).length > 0) {
            ArrayList<T> arrayList = new ArrayList<T>(selectedRows.length);
            int[] rows = selectedRows;
            int count = selectedRows.length;
            int index = 0;
            while (index < count) {
                int row = rows[index];
                T item = (T)this.table.getModel().getValueAt(this.table.convertRowIndexToModel(row), -1);
                arrayList.add(item);
                ++index;
            }
            return arrayList;
        }
        return null;
    }

    @Override
    public final boolean selectItem(T item) {
        int modelRow;
        // rowOf returns the item's model row, or -1 when it is absent; an absent item is reported
        // through the handle.
        if ((modelRow = this.source.rowOf(item)) != -1) {
            // For example, model row 7 shown third in a sorted view becomes view row 2 before it
            // is selected.
            int viewRow = this.table.convertRowIndexToView(modelRow);
            this.table.setRowSelectionInterval(viewRow, viewRow);
            // Scrolling waits until the current event has finished.
            SwingUtilities.invokeLater(new DeferredRowScroll(this, viewRow));
            return true;
        }
        this.handle.selectionFailed(item);
        return false;
    }

    @Override
    public final boolean selectItems(T[] items) {
        // Clearing first means that items not found leave no earlier selection behind. The method
        // returns true if at least one item was found.
        this.table.clearSelection();
        boolean selected = false;
        T[] candidates = items;
        int count = items.length;
        int index = 0;
        while (index < count) {
            T object = candidates[index];
            int modelRow = this.source.rowOf(object);
            if (modelRow != -1) {
                int viewRow = this.table.convertRowIndexToView(modelRow);
                this.table.addRowSelectionInterval(viewRow, viewRow);
                // Each found row queues its own scroll, and the queued tasks run in order, so the
                // last found row is the one that ends up in view.
                SwingUtilities.invokeLater(new DeferredRowReveal(this, viewRow));
                selected = true;
            }
            ++index;
        }
        return selected;
    }

    @Override
    public final void selectAt(int x, int y) {
        int row = this.table.rowAtPoint(new Point(x, y));
        // A click on a row that is already selected keeps a multi-row selection intact, and a
        // point outside every row changes nothing.
        if (row >= 0 && !this.table.isRowSelected(row)) {
            this.table.setRowSelectionInterval(row, row);
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent listSelectionEvent) {
        // Intermediate events during a drag-selection are skipped, so listeners fire once when the
        // change settles.
        if (listSelectionEvent.getValueIsAdjusting()) {
            return;
        }
        this.fireStateChanged();
    }

    /**
     * Table that sizes its columns from sample values and also counts points its parent contains
     * as inside itself.
     */
    static class NavigatorJTable
    extends MemoryJTable {
        final TableNavigator owner;

        NavigatorJTable(TableNavigator tableNavigator, TableModel tableModel, boolean[] columnStates, RowSorter rowSorter, String string) {
            super(tableModel, columnStates, rowSorter, string);
            this.owner = tableNavigator;
        }

        @Override
        protected void layoutColumns() {
            // The icon column is fixed at 21 pixels, the same width getDefaultWidth returns for
            // the Transaction class.
            TableColumns.setColumnWidth(this, TransactionField.ICON.ordinal(), 21);
            TableColumns.sizeColumnToValue(this, TransactionField.HTTP_STATUS.ordinal(), 5, TableNavigator.DEFAULT_INTEGER, true);
            // The method column is sized to fit the text CONNECT.
            TableColumns.sizeColumnToValue(this, TransactionField.HTTP_METHOD.ordinal(), 5, "CONNECT", true);
            TableColumns.sizeColumnToValue(this, TransactionField.REQUEST_TIME.ordinal(), 5, TableNavigator.DEFAULT_DATE, true);
            TableColumns.sizeColumnToValue(this, TransactionField.DURATION.ordinal(), 5, TableNavigator.DEFAULT_DURATION, true);
            TableColumns.sizeColumnToValue(this, TransactionField.TOTAL_SIZE.ordinal(), 5, TableNavigator.DEFAULT_SIZE, true);
            // Fixed and sample-sized columns are set first, then COLUMN_FIELDS share the width by
            // weight.
            TableColumns.distributeColumnWidths(this, TableNavigator.COLUMN_FIELDS, TableNavigator.COLUMN_WEIGHTS);
        }

        @Override
        protected int getDefaultWidth(int column) {
            Class<?> columnClass;
            if ((columnClass = this.getColumnClass(column)).equals(Transaction.class)) {
                return 21;
            }
            // Takes the wider of the rendered header and the rendered sample value, plus 5 pixels;
            // for example, a header of 40 and a value of 60 give 65.
            return Math.max(this.measureWidth(this.getTableHeader().getDefaultRenderer(), this.getColumnModel().getColumn(column).getHeaderValue()), this.measureWidth(this.getCellRenderer(0, column), TableNavigator.defaultValueFor(columnClass))) + 5;
        }

        private int measureWidth(TableCellRenderer tableCellRenderer, Object object) {
            // Row 0 and the unselected, unfocused state are passed only to get a component; only
            // its preferred width is used.
            Component component = tableCellRenderer.getTableCellRendererComponent(this, object, false, false, 0, 0);
            return component.getPreferredSize().width;
        }

        @Override
        public boolean contains(int x, int y) {
            // Falls back to the parent's contains with the same x and y, so points the parent
            // accepts count as on the table even outside the table's own bounds.
            if (super.contains(x, y)) {
                return true;
            }
            return this.getParent() != null && this.getParent().contains(x, y);
        }
    }
}
