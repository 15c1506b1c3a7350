/*
 * Edits the request's cookies as name and value rows. createModel copies each parsed cookie into a
 * String pair and keeps the model. configureTable keeps the table and adds popup and editing
 * support. applyEdits first finishes any cell being edited, then replaces every Cookie header
 * field with one field built from the rows. Until a table has been configured, applyEdits changes
 * nothing.
 */
package com.xk72.charles.gui.transaction.editors;

import com.xk72.charles.gui.lib.AbstractRowsTableModel;
import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.transaction.viewers.gen.CookieViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerUtils;
import com.xk72.charles.lib.cookies.RequestCookie;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Edits the request's cookies as a table; applying writes them back as one Cookie header.
 */
public final class CookieEditor extends CookieViewer {

    private EditableCookieTableModel model;
    private JTable table;

    @Override
    public boolean matches(Transaction t, int side) {
        // This editor applies only to the request side, and only when headers exist.
        return ViewerUtils.isRequest(side) && getHeaders(t, side) != null;
    }

    @Override
    protected TableModel createModel(List<RequestCookie> cookies) {
        List<String[]> rows = new ArrayList<String[]>();
        for (RequestCookie cookie : cookies)
            rows.add(new String[]{cookie.getName(), cookie.getValue()});
        // The model is kept so that applyEdits can read the edited rows.
        model = new EditableCookieTableModel(rows);
        return model;
    }

    @Override
    protected void configureTable(JTable table) {
        this.table = table;
        table.addMouseListener(new TablePopupListener(this, table));
        TableColumns.configureEditing(table);
        TableColumns.configure(table);
    }

    @Override
    public boolean applyEdits() {
        if (getTransaction() != null && table != null) {
            // Stopping the editor first commits a cell that is still being typed in; otherwise its
            // text would be lost.
            TableColumns.stopEditing((Container) table);
            Fields headers = getHeaders(getTransaction(), getIndex());
            // All Cookie fields are removed first, so several headers collapse into one.
            headers.removeField("Cookie");
            StringBuilder cookie = new StringBuilder();
            for (String[] row : model.getRows()) {
                if (cookie.length() > 0)
                    cookie.append("; ");
                // A row with an empty name adds only its value: rows [a,1] and [,x] give "a=1; x".
                // With no rows, no Cookie header is written.
                cookie.append(row[0].length() > 0 ? row[0] + "=" : "").append(row[1]);
            }
            if (cookie.length() > 0)
                headers.addField("Cookie", cookie.toString());
        }
        // Returns true in every case.
        return true;
    }

    /**
     * Name and value rows, edited in place (also the rows of HeadersEditor).
     */
    static final class EditableCookieTableModel extends AbstractRowsTableModel<String[]> {

        EditableCookieTableModel(List<String[]> rows) {
            super(rows);
        }

        public int getColumnCount() {
            return 2;
        }

        @Override
        public String getColumnName(int column) {
            return column == 0 ? "Name" : "Value";
        }

        public Object getValueAt(int row, int column) {
            return getRowAt(row)[column];
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return true;
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            // A null value is stored as "", so the joining code in applyEdits never meets a null
            // name.
            getRowAt(row)[column] = value != null ? value.toString() : "";
        }

        public String[] newRow() {
            // Default text for a newly added or inserted row.
            return new String[]{"name", "value"};
        }

        void addCookie() {
            addRow(newRow());
        }

        void removeCookie(int row) {
            removeRow(row);
        }

        void insertCookie(int row) {
            // The row index must lie between 0 and the row count; later rows shift down by one.
            rows.add(row, newRow());
            fireTableRowsInserted(row, row);
        }
    }
}
