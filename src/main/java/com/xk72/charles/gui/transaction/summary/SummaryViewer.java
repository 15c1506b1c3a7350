/*
 * Lists the transactions under the displayed nodes in a table, one row each, plus a final total
 * row. display gathers them with TransactionCollector and passes the list to the model, which
 * fires a data change so the table redraws. clear sets an empty list, which gives no rows at all,
 * not even the total. Double clicks go to TransactionDoubleClickListener with the session.
 */
package com.xk72.charles.gui.transaction.summary;

import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.lib.UnitFormatter;
import com.xk72.charles.gui.session.navigation.Navigable;
import com.xk72.charles.gui.transaction.ContentViewer;
import com.xk72.charles.gui.transaction.lib.TransactionDoubleClickListener;
import com.xk72.charles.gui.transaction.lib.TransactionFileNameTableCellRenderer;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;
import com.xk72.charles.model.TransactionTimings;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * The transactions under the shown nodes, one row each, and their total; a double click selects
 * a transaction in the session.
 */
public class SummaryViewer implements ContentViewer {
    /**
     * The order here must match the column indexes that getValueAt switches on.
     */
    private static final String[] COLUMNS = {"Name", "Code", "Started", "Duration", "Size", "Status"};

    private final SummaryTableModel model = new SummaryTableModel();
    private final JTable table = new JTable(model) {
        @Override
        public void doLayout() {
            // The Name column fills the remaining width, and the columns from index 1 on are
            // packed.
            TableColumns.fillColumn(this, 0);
            TableColumns.packColumns(this, 1, 10);
            super.doLayout();
        }
    };
    private final JScrollPane component = new JScrollPane(table);

    public SummaryViewer(Navigable session) {
        // Column 0 yields the Transaction itself, which this renderer draws.
        table.getColumnModel().getColumn(0).setCellRenderer(new TransactionFileNameTableCellRenderer());
        table.addMouseListener(new TransactionDoubleClickListener(table, session));
        TableColumns.configure(table);
        // Stores this viewer on the scroll pane under a client property key.
        component.putClientProperty("myClientProperty", this);
    }

    public Component getComponent() {
        return component;
    }

    public String getTitle() {
        return "Summary";
    }

    public boolean isAvailable() {
        return true;
    }

    public void display(ModelNode[] nodes) {
        TransactionCollector collector = new TransactionCollector();
        collector.addNodes(nodes);
        model.setTransactions(collector.getTransactions());
    }

    public void clear() {
        model.setTransactions(new ArrayList<Transaction>());
    }

    /**
     * The last row is the total. Column -1 gives a row's transaction (none for the total).
     */
    private static final class SummaryTableModel extends AbstractTableModel {
        /**
         * The list is held as it was passed in, by reference.
         */
        private List<Transaction> transactions = new ArrayList<Transaction>();

        void setTransactions(List<Transaction> transactions) {
            this.transactions = transactions;
            fireTableDataChanged();
        }

        public int getRowCount() {
            // An empty list gives zero rows and not a lone total; otherwise there is one extra row
            // for the total.
            return transactions.isEmpty() ? 0 : transactions.size() + 1;
        }

        public int getColumnCount() {
            return COLUMNS.length;
        }

        @Override
        public String getColumnName(int column) {
            return COLUMNS[column];
        }

        public Object getValueAt(int row, int column) {
            UnitFormatter f = UnitFormatter.getInstance();
            // The total row recomputes its sums on every cell request. An unknown duration counts
            // as 0, so durations of 120 ms and unknown give a total of 120 ms.
            if (row == transactions.size()) {
                long size = 0;
                long duration = 0;
                for (Transaction t : transactions) {
                    size += t.getTotalSize();
                    duration += TransactionTimings.totalDuration(t, 0L);
                }
                switch (column) {
                    case 0: return "Total";
                    case 3: return UnitFormatter.formatDuration(duration);
                    case 4: return f.formatBytes(size);
                    // Column -1 gives null on the total row, so it yields no transaction; the
                    // other columns are blank.
                    default: return column == -1 ? null : "";
                }
            }
            Transaction t = transactions.get(row);
            switch (column) {
                // Both -1 and 0 return the transaction: -1 lets callers fetch a row's transaction,
                // and 0 lets the renderer draw its name.
                case -1:
                case 0: return t;
                // A code of 0 or less shows "-".
                case 1: return t.getResponseStatus() > 0 ? String.valueOf(t.getResponseStatus()) : "-";
                case 2: return t.getStartTime() != null ? f.formatTime(t.getStartTime()) : "-";
                case 3: Long duration = TransactionTimings.totalDuration(t, null);
                    return duration != null ? UnitFormatter.formatDuration(duration) : "-";
                case 4: return f.formatBytes(t.getTotalSize());
                // Column 5, or any index not matched above, gives the status text.
                default: return Transaction.getStatusText(t.getStatus());
            }
        }
    }
}
