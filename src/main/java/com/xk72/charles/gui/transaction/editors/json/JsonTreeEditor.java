/*
 * Edits the value cells of a JSON body shown as a tree. createModel wraps the parsed document in a
 * model where only value nodes can be edited. Setting a value updates the node and marks the
 * document dirty. applyEdits first stops any cell edit in progress, then serializes the whole
 * document and writes it as the body, but only when it is dirty.
 */
package com.xk72.charles.gui.transaction.editors.json;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.viewers.json.JsonTreeModel;
import com.xk72.charles.gui.transaction.viewers.json.JsonViewer;

import java.awt.Container;

/**
 * Edits the values of a JSON body in its tree; an edited document is written back as compact
 * JSON.
 */
public final class JsonTreeEditor extends JsonViewer {

    /**
     * The table is kept so that applyEdits can stop a cell edit in progress.
     */
    private JTreeTable table;
    private JsonTreeModel model;
    /**
     * Set true once any cell changes; it is reset when a new model is built and after the edits
     * are applied.
     */
    private boolean dirty;

    @Override
    protected JsonTreeModel createModel(JsonElement document) {
        dirty = false;
        model = new JsonTreeModel(document) {
            @Override
            public boolean isCellEditable(Object node, int column) {
                return isValueNode(node, column);
            }

            @Override
            public void setValueAt(Object value, Object node, int column) {
                try {
                    // A null value becomes an empty string. If setNodeValue throws, dirty is left
                    // as it was and an error shows the rejected value.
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
    public boolean applyEdits() {
        if (table != null)
            TableColumns.stopEditing((Container) table);
        if (dirty) {
            // Characters such as < are not HTML-escaped and null members are kept. The output is
            // compact, with no indentation.
            setBody(getTransaction(), getIndex(), new GsonBuilder().disableHtmlEscaping().serializeNulls().create().toJson(model.getDocument()));
            dirty = false;
        }
        return true;
    }
}
