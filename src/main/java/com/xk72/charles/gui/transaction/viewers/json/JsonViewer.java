/*
 * Decides whether a side carries JSON and, if so, shows its body as a JsonTreeModel in a
 * JTreeTable with name, type and value columns. matches delegates to isJson, which sniffs the body
 * when the MIME type does not say JSON. createView parses the whole body again and builds the
 * table. createModel and configureTable are hooks a subclass may override to supply another model
 * or another table setup.
 */
package com.xk72.charles.gui.transaction.viewers.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.xk72.charles.gui.lib.CharlesTreeCellRenderer;
import com.xk72.charles.gui.lib.ColumnMouseListener;
import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.lib.TreeExpansionHandler;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.AbstractTransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerUtils;
import com.xk72.charles.model.Transaction;

/**
 * A JSON body as a tree of its members.
 */
public class JsonViewer extends AbstractTransactionViewer {

    @Override
    public final String getName() {
        return "JSON";
    }

    @Override
    public final TransactionViewer.ViewerContentType getContentType() {
        return TransactionViewer.ViewerContentType.JSON;
    }

    @Override
    public final boolean matches(Transaction t, int side) {
        return isJson(t, side);
    }

    /**
     * A JSON content type, or an object or array in a body of another text type or none.
     */
    static boolean isJson(Transaction t, int side) {
        String text = getBodyString(t, side);
        if (text == null)
            return false;
        String type = ViewerUtils.getMimeType(t, side);
        // Any MIME type containing "json" is accepted without parsing, so a malformed body still
        // matches and its parse fails later in createView.
        if (type != null && type.contains("json"))
            return true;
        String trimmed = text.trim();
        if ((type == null || type.startsWith("text/") || type.endsWith("javascript")) && (trimmed.startsWith("{") || trimmed.startsWith("["))) {
            try {
                JsonElement document = JsonParser.parseString(trimmed);
                // A bare string or number at top level is not taken as JSON.
                return document.isJsonObject() || document.isJsonArray();
            } catch (RuntimeException e) {
                return false;
            }
        }
        return false;
    }

    protected JsonTreeModel createModel(JsonElement document) {
        return new JsonTreeModel(document);
    }

    @Override
    protected final TableColumns createView(Transaction t, int side) {
        String text = getBodyString(t, side);
        if (text == null)
            return null;
        // A parse failure throws out of this method, and BaseViewer.view turns it into an error
        // message in the panel.
        JsonTreeModel model = createModel(JsonParser.parseString(text));
        JTreeTable table = new JTreeTable(model) {
            @Override
            public void doLayout() {
                // The name and type columns are packed to their content and the value column takes
                // the remaining width, redone on every layout.
                TableColumns.packColumn(this, 0, 5);
                TableColumns.packColumn(this, 1, 5);
                TableColumns.fillColumn(this, 2);
                super.doLayout();
            }
        };
        table.getTree().addTreeExpansionListener(new TreeExpansionHandler());
        table.getTree().setCellRenderer(new CharlesTreeCellRenderer());
        // Column 2 is the value column of ViewerTreeModel.
        table.addMouseListener(new ColumnMouseListener(2));
        configureTable(table);
        // Row 0 is the root, so its direct members show at once.
        table.getTree().expandRow(0);
        return new TableColumns(table);
    }

    protected void configureTable(JTreeTable table) {
        TableColumns.configure(table);
    }
}
