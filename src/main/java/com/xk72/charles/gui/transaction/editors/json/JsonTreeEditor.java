package com.xk72.charles.gui.transaction.editors.json;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.viewers.json.JsonTreeModel;
import com.xk72.charles.gui.transaction.viewers.json.JsonViewer;
import com.xk72.charles.model.Transaction;

import java.awt.Container;

/**
 * Edits the values of a JSON body in its tree; an edited document is written back as compact
 * JSON.
 */
public final class JsonTreeEditor extends JsonViewer {

    private Transaction transaction;
    private int side;
    private JTreeTable table;
    private JsonTreeModel model;
    private boolean dirty;

    @Override
    public TableColumns showTransaction(Transaction transaction, int side) {
        this.transaction = transaction;
        this.side = side;
        dirty = false;
        return super.showTransaction(transaction, side);
    }

    @Override
    protected JsonTreeModel createModel(JsonElement document) {
        model = new JsonTreeModel(document) {
            @Override
            public boolean isCellEditable(Object node, int column) {
                return isValueNode(node, column);
            }

            @Override
            public void setValueAt(Object value, Object node, int column) {
                try {
                    setNodeValue(node, value != null ? value.toString() : "");
                    dirty = true;
                } catch (RuntimeException e) {
                    CharlesContext.getInstance().error("Not a JSON value: " + value);
                }
            }
        };
        return model;
    }

    @Override
    protected void configureTable(JTreeTable table) {
        this.table = table;
        TableColumns.configureEditing(table);
        super.configureTable(table);
    }

    @Override
    public void clear() {
        super.clear();
        transaction = null;
    }

    @Override
    public boolean applyChanges() {
        if (!super.applyChanges())
            return false;
        if (table != null)
            TableColumns.stopEditing((Container) table);
        if (transaction != null && dirty) {
            setBody(transaction, side, new GsonBuilder().disableHtmlEscaping().serializeNulls().create().toJson(model.getDocument()));
            dirty = false;
        }
        return true;
    }
}
