/*
 * Decodes a transaction body as AMF and shows it as a tree table. buildView first tries to decode
 * a full AMF message and falls back to a single AMF value. A message gets its own tree with extra
 * rows expanded, while a bare value is wrapped under one root node. Both paths share
 * configureTable for listeners, renderer and column setup. Decoding failures become an error view,
 * and data that is not AMF points the user to the Text view.
 */
package com.xk72.charles.gui.transaction.viewers.amf;

import com.xk72.amf.AMFDecoder;
import com.xk72.amf.AMFMessage;
import com.xk72.amf.NotAMFException;
import com.xk72.charles.gui.lib.CharlesTreeCellRenderer;
import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.lib.TreeExpansionHandler;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.viewers.lib.NamedNode;
import com.xk72.charles.model.Transaction;

import java.io.IOException;

public class AMFBodyViewer extends AbstractAMFViewer {
    @Override
    public final String getViewerName() {
        return "AMF";
    }

    @Override
    public TableColumns buildView(Transaction transaction, int i) {
        TableColumns columns;
        try {
            Object decodedBody;
            // A null decode means there was no body, so null columns are returned instead of an
            // error view.
            if ((decodedBody = decodeBody(transaction, i)) != null) {
                if (decodedBody instanceof AMFMessage) {
                    columns = buildAmfTree((AMFMessage) decodedBody, transaction);
                } else {
                    columns = buildObjectTree(decodedBody, transaction);
                }
            } else {
                columns = null;
            }
            return columns;
        } catch (IOException e) {
            return createErrorView(transaction, e);
        }
    }

    @Override
    protected final TableColumns createErrorView(Transaction transaction, Throwable throwable) {
        if (throwable instanceof NotAMFException) {
            return createMessageView("The data is not valid AMF. Please check the Text view to see if it contains unexpected data.");
        } else {
            return super.createErrorView(transaction, throwable);
        }
    }

    protected final Object decodeBody(Transaction transaction, int i) throws IOException {
        byte[] body;
        Object decodedBody;
        if ((body = getBody(transaction, i)) != null) {
            AMFDecoder decoder;
            decoder = new AMFDecoder();
            // Message decoding is tried first, and a single standalone value is tried only when
            // the bytes are not an AMF message. If both attempts fail, the first exception is
            // rethrown, so the error reflects the message-level failure.
            try {
                decodedBody = decoder.decodeMessage(body);
            } catch (NotAMFException e) {
                try {
                    decodedBody = decoder.decodeValue(body);
                } catch (NotAMFException e1) {
                    throw e;
                }
            }
        } else {
            decodedBody = null;
        }
        return decodedBody;
    }

    private TableColumns buildAmfTree(AMFMessage amfData, Transaction transaction) {
        AMFTreeModel model = new AMFTreeModel(amfData);
        JTreeTable table = new JTreeTable(model) {
            @Override
            public void doLayout() {
                // Columns 0 and 1 are sized to their content and column 2 takes the rest of the
                // width. This is recomputed on every layout, before the default layout runs.
                TableColumns.packColumn(this, 0, 5);
                TableColumns.packColumn(this, 1, 5);
                TableColumns.fillColumn(this, 2);
                super.doLayout();
            }
        };
        configureTable(table, model, transaction);
        // Walks rows from the last one down to row 3, expanding each row and the row three below
        // it. Working bottom-up keeps the lower indices in place while expansion inserts rows
        // beneath them.
        for (int i = table.getTree().getRowCount() - 1; i >= 3; i--) {
            table.getTree().expandRow(i);
            table.getTree().expandRow(i + 3);
        }
        return new TableColumns(table);
    }

    private TableColumns buildObjectTree(Object obj, Transaction transaction) {
        // A bare value has no message structure, so it is wrapped in a single named root node for
        // the model.
        AMFTreeModel model = new AMFTreeModel(new NamedNode("AMF Object", obj));
        JTreeTable table = new JTreeTable(model) {
            @Override
            public void doLayout() {
                TableColumns.packColumn(this, 0, 5);
                TableColumns.packColumn(this, 1, 5);
                TableColumns.fillColumn(this, 2);
                super.doLayout();
            }
        };
        configureTable(table, model, transaction);
        return new TableColumns(table);
    }

    protected static void configureTable(JTreeTable table, AMFTreeModel model, Transaction transaction) {
        table.getTree().addTreeExpansionListener(new TreeExpansionHandler());
        // Row 2 is expanded for both message and value trees, before the message tree runs its own
        // expansion loop.
        table.getTree().expandRow(2);
        table.addMouseListener(new AMFTreeMouseHandler(model, transaction));
        table.getTree().setCellRenderer(new CharlesTreeCellRenderer());
        TableColumns.configure(table);
    }
}
