/*
 * Edits the header fields of one side of a transaction in a two-column table of names and values.
 * showTransaction copies each field into a row list that backs an editable table model. applyEdits
 * later empties that side's fields and re-adds the rows in table order. The model built by the
 * last showTransaction is the state both steps share.
 */
package com.xk72.charles.gui.transaction.editors;

import com.xk72.charles.gui.lib.MemoryJTable;
import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.lib.UpDownTableHelper;
import com.xk72.charles.gui.transaction.viewers.lib.BaseViewer;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The header fields of a side as a table of names and values, with buttons to add and remove
 * fields; applying writes the rows back in order.
 */
public final class HeadersEditor extends BaseViewer {

    private final JPanel panel = new JPanel(new BorderLayout());
    private final MemoryJTable table;
    private CookieEditor.EditableCookieTableModel model;

    /**
     * The inherited viewer component takes the centre, and the panel that UpDownTableHelper builds
     * for the table goes below it.
     */
    public HeadersEditor() {
        panel.add(super.getComponent(), BorderLayout.CENTER);
        table = new MemoryJTable("HeadersEditor.TABLE_COLUMN_STATES") {
            @Override
            protected void layoutColumns() {
                TableColumns.packColumn(this, 0, 5);
                TableColumns.fillColumn(this, 1);
            }
        };
        TableColumns.configure(table);
        TableColumns.configureEditing(table);
        panel.add(UpDownTableHelper.createPanel(table, 0), BorderLayout.SOUTH);
    }

    @Override
    public JComponent getComponent() {
        return panel;
    }

    @Override
    public String getTitle() {
        return "Headers";
    }

    @Override
    public boolean acceptsTransaction(Transaction transaction, int side) {
        // A side is offered this editor only when it has a header to edit.
        return getHeaders(transaction, side) != null;
    }

    @Override
    public TableColumns showTransaction(Transaction transaction, int side) {
        Fields headers = getHeaders(transaction, side);
        List<String[]> rows = new ArrayList<String[]>();
        // Rows keep the field order, and repeated names stay as separate rows, so two fields of
        // the same name give two rows.
        for (int i = 0; i < headers.getFieldCount(); i++)
            rows.add(new String[]{headers.getFieldName(i), headers.getFieldValue(i)});
        // The model is kept in a field because applyEdits reads its rows back.
        model = new CookieEditor.EditableCookieTableModel(rows);
        table.setModel(model);
        return new TableColumns(table);
    }

    @Override
    public boolean applyEdits() {
        // Any cell edit in progress is ended first, so the value being typed reaches the model
        // before the rows are read.
        TableColumns.stopEditing((Container) table);
        if (getTransaction() != null) {
            Fields headers = getHeaders(getTransaction(), getIndex());
            // Removing every existing field first makes deleted rows disappear, and the table
            // order becomes the field order.
            while (headers.getFieldCount() > 0)
                headers.removeField(0);
            for (String[] row : model.getRows()) {
                if (row[0].trim().length() > 0)
                    headers.addField(row[0].trim(), row[1]);
            }
        }
        return true;
    }
}
