/*
 * Shows a list of session nodes as table rows, with one column per TransactionField constant in
 * enum order. Each cell resolves its node to a Transaction, either directly or through
 * Sourced.getSource, and asks the field for its value. A node that is an EditableTransaction shows
 * "Editing" in the status column. getInitialPositions returns the static array of preferred
 * starting display positions, one per column.
 */
package com.xk72.charles.gui.session.tables;

import com.xk72.charles.gui.lib.ColumnInfoTableModel;
import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Sourced;
import com.xk72.charles.model.Transaction;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public class SessionSequenceTableModel extends AbstractTableModel implements ColumnInfoTableModel {
    private final static TransactionField[] TRANSACTION_FIELDS = TransactionField.values();
    private final static int[] columnCodes = new int[TRANSACTION_FIELDS.length];

    static { // Initial column positions for each field
        for (int i = 0; i < TRANSACTION_FIELDS.length; i++) {
            TransactionField field = TRANSACTION_FIELDS[i];
            // Index i is the field's ordinal, since the array comes from values(). The switch maps
            // that field to its starting slot, for example ICON to 0 and INFO to 9; any other
            // field gets -1.
            switch (field) {
                case ICON:
                    columnCodes[i] = 0;
                    break;
                case HTTP_STATUS:
                    columnCodes[i] = 1;
                    break;
                case HTTP_METHOD:
                    columnCodes[i] = 2;
                    break;
                case HOST:
                    columnCodes[i] = 3;
                    break;
                case PATH:
                    columnCodes[i] = 4;
                    break;
                case REQUEST_TIME:
                    columnCodes[i] = 5;
                    break;
                case DURATION:
                    columnCodes[i] = 6;
                    break;
                case TOTAL_SIZE:
                    columnCodes[i] = 7;
                    break;
                case STATUS:
                    columnCodes[i] = 8;
                    break;
                case INFO:
                    columnCodes[i] = 9;
                    break;
                default:
                    columnCodes[i] = -1;
                    break;
            }
        }
    }

    /**
     * Supplied by the creator and read live, so the row count and cell values follow changes made
     * to this list elsewhere.
     */
    private final List<ModelNode> modelNodes;

    SessionSequenceTableModel(List<ModelNode> nodes) { this.modelNodes = nodes; }

    /**
     * Column indexes are TransactionField ordinals, so the type, name and full name all come from
     * the field at that position.
     */
    public Class<?> getColumnClass(int column) {
        return TRANSACTION_FIELDS[column].getType();
    }
    public String getColumnName(int col) {
        return TRANSACTION_FIELDS[col].getName();
    }
    public String getColumnFullName(int col) { return TRANSACTION_FIELDS[col].getFullName(); }

    public int getColumnCount() {
        return TRANSACTION_FIELDS.length;
    }
    public int getRowCount() {
        int size = modelNodes.size();
        return size;
    }

    /**
     * Transaction nodes are used as they are, and Sourced nodes give their source transaction. Any
     * other node type throws ClassCastException, so every row must be one of these two kinds.
     */
    private static Transaction toTransaction(ModelNode node) {
        Transaction txn;
        if (node instanceof Transaction) {
            txn = (Transaction) node;
        } else if (node instanceof Sourced) {
            txn = ((Sourced) node).getSource();
        } else {
            throw new ClassCastException("ModelNode is not acceptable");
        }
        return txn;
    }
    /**
     * A column of -1 is handled before conversion, so it returns the raw node even for nodes that
     * toTransaction would reject.
     */
    public Object getValueAt(int row, int col) {
        ModelNode node = modelNodes.get(row);
        if (col == -1) return node; // No such column, just return the ModelNode

        Transaction txn = toTransaction(node);
        TransactionField field = TRANSACTION_FIELDS[col];

        // The check is made on the row node, not on the resolved transaction, so a Sourced wrapper
        // does not show "Editing" through this branch.
        if (field == TransactionField.STATUS && node instanceof EditableTransaction) return "Editing";

        return field.get(txn);
    }

    public int[] getInitialPositions() {
        return columnCodes;
    }
}
