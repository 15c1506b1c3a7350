/*
 * Shows a multipart body (a form with files) as a tree table of its parts, for sides whose headers
 * say multipart and that have a body. createComponent decodes the body against the Content-Type
 * and builds a MultipartTreeTableModel and a two-column JTreeTable. It keeps the table in
 * treeTable and returns it. isEditable is a hook for an editing subclass and also steers the
 * initial expansion.
 */
package com.xk72.charles.gui.transaction.viewers.multipart;

import com.xk72.charles.gui.lib.CharlesBasicTreeCellRenderer;
import com.xk72.charles.gui.lib.ColumnMouseListener;
import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.lib.TreeUtils;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.AbstractTransactionViewer;
import com.xk72.charles.lib.ContentHeaders;
import com.xk72.charles.lib.multipart.MultipartBody;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

import java.io.IOException;

/**
 * A multipart body (a form with files) as its parts.
 */
public class MultipartViewer extends AbstractTransactionViewer {

    /**
     * The table of the last view built, replaced on each call to createComponent.
     */
    protected JTreeTable treeTable;

    @Override
    public final String getName() {
        return "Multipart";
    }

    @Override
    public final TransactionViewer.ViewerContentType getContentType() {
        return TransactionViewer.ViewerContentType.MULTIPART;
    }

    @Override
    public final boolean matches(Transaction t, int side) {
        Fields headers = getHeaders(t, side);
        // Needs headers, a multipart Content-Type and a non-empty body; hasBody treats an empty
        // body as none.
        return headers != null && MultipartBody.isMultipart(headers) && hasBody(t, side);
    }

    /**
     * True for an editor of the parts.
     */
    protected boolean isEditable(Transaction t, int side) {
        return false;
    }

    @Override
    protected final TableColumns createView(Transaction t, int side) {
        return createComponent(t, side);
    }

    public TableColumns createComponent(Transaction t, int side) {
        MultipartBody body;
        try {
            body = new MultipartBody(getBodyStream(t, side), ContentHeaders.getContentType(getHeaders(t, side)));
        } catch (IOException e) {
            // A decode failure shows as a message in the panel, not as an exception; other runtime
            // errors still reach BaseViewer.view.
            return createMessageView("Failed to decode Multipart body: " + e.getMessage());
        }
        MultipartTreeTableModel model = new MultipartTreeTableModel(body);
        treeTable = new JTreeTable(model) {
            @Override
            public void doLayout() {
                TableColumns.packColumn(this, 0, 5);
                // The name column is packed to its content and the value column takes the
                // remaining width, redone on every layout.
                TableColumns.fillColumn(this, 1);
                super.doLayout();
            }
        };
        // The body itself is hidden, so its parts appear as the top-level rows.
        treeTable.getTree().setRootVisible(false);
        // Handles only appear when some part is a file with detail rows.
        treeTable.getTree().setShowsRootHandles(model.showsRootHandles());
        treeTable.getTree().setCellRenderer(new CharlesBasicTreeCellRenderer());
        treeTable.addMouseListener(new ColumnMouseListener(1));
        TableColumns.configure(treeTable);
        // This viewer's isEditable returns false, so it passes true, while an editing subclass
        // that returns true passes false.
        TreeUtils.expand(treeTable.getTree(), !isEditable(t, side));
        return new TableColumns(treeTable);
    }
}
