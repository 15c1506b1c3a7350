/*
 * Pairs a transaction's request and response bodies as AMF remoting calls and shows them as a tree
 * of methods. The request is decoded first, and its message plus a shared AMFContext are passed to
 * the response decoder. The two results are merged into a method list, which an AMFRPCTreeModel
 * turns into a tree table. I/O failures become an error view.
 */
package com.xk72.charles.gui.transaction.viewers.amf;

import com.xk72.amf.AMFContext;
import com.xk72.amf.AMFMessage;
import com.xk72.amf.rpc.AMFRPC;
import com.xk72.charles.gui.lib.CharlesTreeCellRenderer;
import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.lib.TreeExpansionHandler;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.model.Transaction;

import java.io.EOFException;
import java.io.IOException;

public final class AMFRPCBodyViewer extends AbstractAMFViewer {
    private JTreeTable treeTable;

    @Override
    public final String getViewerName() {
        return "AMF RPC";
    }

    @Override
    public final boolean accepts(Transaction transaction, int i) {
        // Both sides are checked whatever index is passed. Side 1 must always be accepted, and
        // side 2 also unless there is no response header yet, so a request still awaiting its
        // response is accepted.
        if (super.accepts(transaction, 1) &&
                (transaction.getResponseHeader() == null || super.accepts(transaction, 2)))
            return true;
        else
            return false;
    }

    @Override
    public final TableColumns buildView(Transaction transaction, int i) {
        TableColumns columns;
        try {
            byte[] requestBody;
            byte[] responseBody;
            requestBody = transaction.getDecodedRequestBody();
            responseBody = transaction.getDecodedResponseBody();
            // Without a request body there are no methods to build, so null is returned.
            if (requestBody == null) {
                columns = null;
            } else {
                AMFContext context;
                // One context is shared by the request and response decodes, so the response
                // decode can use state left behind by the request decode.
                context = new AMFContext();
                AMFMessage requestData;
                requestData = AMFRPC.decodeRequest(requestBody, context);
                AMFMessage responseData;
                responseData = null;
                try {
                    if (responseBody != null) {
                        responseData = AMFRPC.decodeResponse(responseBody, requestData, context);
                    }
                } catch (EOFException e) {
                    // response body ended early; show the request without it
                }
                AMFRPC.AMFMethodList methodList;
                methodList = AMFRPC.buildMethodList(transaction, requestData, responseData);
                AMFRPCTreeModel requestModel;
                requestModel = new AMFRPCTreeModel(methodList);
                treeTable = new JTreeTable(requestModel) {
                    @Override
                    public void doLayout() {
                        TableColumns.packColumn(this, 0, 5);
                        TableColumns.packColumn(this, 1, 5);
                        TableColumns.fillColumn(this, 2);
                        super.doLayout();
                    }
                };
                treeTable.getTree().addTreeExpansionListener(new TreeExpansionHandler());
                // The Methods root is hidden, and root handles let its children, the methods,
                // still be expanded and collapsed.
                treeTable.getTree().setRootVisible(false);
                treeTable.getTree().setShowsRootHandles(true);
                // Bottom-up pass that expands each row and the rows one and two below it. When the
                // list holds more than one method, each visited row is collapsed again after those
                // expansions.
                for (int i2 = treeTable.getRowCount() - 1; i2 >= 0; i2--) {
                    treeTable.getTree().expandRow(i2);
                    treeTable.getTree().expandRow(i2 + 2);
                    treeTable.getTree().expandRow(i2 + 1);
                    if (methodList.size() > 1) {
                        treeTable.getTree().collapseRow(i2);
                    }
                }
                treeTable.addMouseListener(new AMFTreeMouseHandler(requestModel, transaction));
                treeTable.getTree().setCellRenderer(new CharlesTreeCellRenderer());
                TableColumns.configure(treeTable);
                columns = new TableColumns(treeTable);
            }
        } catch (IOException e) {
            return createErrorView(transaction, e);
        }
        return columns;
    }
}
