/*
 * Lets a user edit a multipart request or response body as a tree table and write the result back
 * into the transaction. createComponent parses the entry's body with the content type from its
 * headers into a MultipartBody, wraps it in an editable MultipartBodyTableModel and builds the
 * JTreeTable that shows it. The parsed body is kept in a field so applyEdits can later serialise
 * it with MultipartWriter into new body bytes and a matching Content-Type header. The transaction
 * and entry index are stored only after a successful parse, and reset clears the transaction and
 * body, so applyEdits writes back only while a transaction is held.
 */
package com.xk72.charles.gui.transaction.editors.multipart;

import com.xk72.charles.gui.lib.CharlesBasicTreeCellRenderer;
import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.lib.treetable.TreeTableModel;
import com.xk72.charles.gui.transaction.popups.TransactionViewerPopupMenu;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerUtils;
import com.xk72.charles.gui.transaction.viewers.multipart.MultipartTreeTableModel;
import com.xk72.charles.gui.transaction.viewers.multipart.MultipartViewer;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufTreeMouseHandler;
import com.xk72.charles.lib.ContentHeaders;
import com.xk72.charles.lib.multipart.MultipartBody;
import com.xk72.charles.lib.multipart.MultipartWriter;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

import java.awt.Color;
import java.awt.Container;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

public final class MultipartBodyEditor extends MultipartViewer {
    private Transaction transaction;
    private int entryIndex;
    private MultipartBody multipartBody;

    @Override
    protected final boolean isEditable(Transaction transaction, int indexInEntries) {
        return true;
    }

    @Override
    public final TableColumns createComponent(Transaction transaction, int indexInEntries) {
        // Headers and body are read from the same entry index, so the content type used for
        // parsing belongs to the body being parsed.
        Fields fields = ViewerUtils.getHeaders(transaction, indexInEntries);
        InputStream stream = getBodyStream(transaction, indexInEntries);

        String contentType = ContentHeaders.getContentType(fields);
        MultipartTreeTableModel model;
        try {
            // If parsing throws, a message view is returned instead of a table, and transaction
            // and entryIndex are left as they were.
            this.multipartBody = new MultipartBody(stream, contentType);
            MultipartBodyTableModel tempModel = new MultipartBodyTableModel(multipartBody);
            model = tempModel;
        } catch (IOException e) {
            return createMessageView("Failed to decode Multipart body: " + e.getMessage());
        }
        // These are set only after the parse has succeeded; applyEdits uses them to find the entry
        // whose body and headers it rewrites.
        this.transaction = transaction;
        this.entryIndex = indexInEntries;

        // create the table
        treeTable = new JTreeTable(model) {
            @Override
            public void doLayout() {
                // Column widths are adjusted on every layout pass, before the superclass lays out
                // the table.
                TableColumns.packColumn(this, 0, 5);
                TableColumns.fillColumn(this, 1);
                super.doLayout();
            }
        };

        // tree config
        treeTable.getTree().setRootVisible(false);
        // The root is hidden, so the parts show as the top-level rows.
        treeTable.getTree().setShowsRootHandles(model.showsRootHandles());
        // add mouse listener
        treeTable.addMouseListener(new ProtobufTreeMouseHandler(createPopupMenu(transaction)));

        treeTable.getTree().setCellRenderer(new CharlesBasicTreeCellRenderer());

        // Cell editor is a bordered, centred text field registered for the TreeTableModel.class
        // column class, so it applies to columns reporting that class.
        JTextField field = new JTextField();
        field.setBorder(new LineBorder(Color.black));
        field.setHorizontalAlignment(JTextField.CENTER);
        field.setOpaque(true);
        treeTable.setDefaultEditor(TreeTableModel.class, new DefaultCellEditor(field));

        TableColumns.configure(treeTable);

        return new TableColumns(treeTable);
    }

    @Override
    public final TransactionViewerPopupMenu createPopupMenu(Transaction transaction) {
        // The menu gets the tree table so it can find the clicked row and reach the table model
        // for adding and deleting parts.
        return new MultipartBodyEditorPopupMenu(transaction, treeTable);
    }

    @Override
    public final void reset() {
        super.reset();
        // entryIndex is not cleared, but with transaction null, applyEdits skips the write-back,
        // so a stale index is never used.
        this.transaction = null;
        this.multipartBody = null;
    }

    @Override
    public final boolean applyEdits() {
        // If the superclass rejects the edits, nothing is written and false is returned.
        if (!super.applyEdits()) {
            return false;
        }

        // Any cell still being edited is committed first, so its value reaches the model before
        // the body is serialised.
        TableColumns.stopEditing((Container) this.treeTable);

        if (transaction != null) {
            // The body bytes are written first, then the Content-Type header is replaced by
            // removing it and adding the writer's value, so the header matches the newly written
            // body.
            MultipartWriter multipartWriter = new MultipartWriter(multipartBody);
            // If getBytes throws, neither the body nor the header is changed, and the method still
            // returns true.
            try {
                setBody(transaction, entryIndex, multipartWriter.getBytes());

                Fields headers = ViewerUtils.getHeaders(transaction, entryIndex);
                headers.removeField("Content-Type");
                headers.addField("Content-Type", multipartWriter.getContentType());
            } catch (UnsupportedEncodingException e) {
                //ignore
            } catch (IOException e) {
                //ignore
            }
        }

        return true;
    }
}
