/*
 * Tree-table editor for Protocol Buffers bodies. buildView installs an editing table model and
 * puts ProtocolBuffersCellEditor on column 2. showTransaction records the transaction and body
 * index that a commit writes to. commitChanges first ends any cell edit in progress, then
 * serialises the model's root value back into the body. A list is written as length-delimited
 * messages and a single message as raw bytes. Unlike the text editor, it re-serialises on every
 * commit, whether or not anything changed.
 */
package com.xk72.charles.gui.transaction.editors.protobuf;

import com.google.protobuf.Message;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.DecodeResult;
import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.popups.TransactionViewerPopupMenu;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtoFieldValue;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufTreeViewer;
import com.xk72.charles.model.Transaction;

import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.TableColumn;

public final class ProtocolBuffersTreeBodyEditor extends ProtobufTreeViewer {
	private static final Logger logger = Logger.getLogger("com.xk72.charles.gui.transaction.editors.protobuf.ProtocolBuffersTreeBodyEditor");

	/**
	 * Replaced by every buildView call; commitChanges reads its model.
	 */
	private JTreeTable treeTable;
	private Transaction transaction;
	private int index;

	@Override
	public final TableColumns showTransaction(final Transaction transaction, final int index) {
		this.transaction = transaction;
		this.index = index;
		return super.showTransaction(transaction, index);
	}

	@Override
	protected final TableColumns buildView(final DecodeResult context, final Transaction transaction) {
		final ProtocolBuffersEditorTableModel model = new ProtocolBuffersEditorTableModel(context);
		treeTable = buildTreeTable(model, transaction);
		TableColumns.configure(treeTable);
		// Only column 2 gets the custom editor, so editing in the other columns is left to the
		// table's defaults.
		final TableColumn valueColumn = treeTable.getColumnModel().getColumn(2);
		valueColumn.setCellEditor(new ProtocolBuffersCellEditor());
		return new TableColumns(treeTable);
	}

	@Override
	public final TransactionViewerPopupMenu createPopupMenu(final Transaction transaction) {
		return new ProtocolBuffersEditorPopupMenu(transaction);
	}

	@Override
	public final boolean commitChanges() {
		if (!super.commitChanges())
			return false;

		// Stopping the open cell edit first puts its pending value into the model before that
		// model is serialised.
		TableColumns.stopEditing((Container)treeTable);

		if (transaction != null) {
			try {
				final ProtocolBuffersEditorTableModel model = (ProtocolBuffersEditorTableModel)treeTable.getTreeTableModel();
				final Object root = model.getRoot();
				if (!(root instanceof ProtoFieldValue)) {
					// This IllegalStateException is not caught by the IOException handler below,
					// so it propagates out of commitChanges.
					throw new IllegalStateException("Root node must be a ProtoFieldValue");
				}
				final Object content = ((ProtoFieldValue)root).getValue();
				final ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// A list root holds several messages, each written with a length prefix. Any root
				// value that is neither a list nor a Message leaves the stream empty, giving an
				// empty body.
				if (content instanceof List) {
					final List list = (List)content;
					final Iterator iter = list.iterator();
					while (iter.hasNext()) {
						final com.google.protobuf.Message message = (com.google.protobuf.Message)iter.next();
						message.writeDelimitedTo(stream);
					}
				} else if (content instanceof com.google.protobuf.Message) {
					final Message message = (com.google.protobuf.Message)content;
					message.writeTo(stream);
				}
				setBody(transaction, index, stream.toByteArray());
			} catch (final IOException ex) {
				logger.log(Level.WARNING, ex.toString(), ex);
				CharlesContext.getInstance().error("Failed to serialize protocol buffers message: " + ex.getMessage());
				return false;
			}
		}

		return true;
	}
}
