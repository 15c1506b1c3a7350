/*
 * Lists the entries of a ZIP-format body in a tree table of name, uncompressed size, compressed
 * size and modification time. matches checks the leading signature bytes; createView then streams
 * the body through ZipInputStream, reading each entry to its end to count its size, and adds one
 * child node per entry under a hidden root. A read failure replaces the whole table with a message
 * view.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.lib.CharlesBasicTreeCellRenderer;
import com.xk72.charles.gui.lib.SizeFormatter;
import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.lib.treetable.DefaultTreeTableModel;
import com.xk72.charles.gui.lib.treetable.DefaultTreeTableNode;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.AbstractTransactionViewer;
import com.xk72.charles.model.Transaction;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The entries of a ZIP or JAR body with their sizes and times.
 */
public final class ArchiveViewer extends AbstractTransactionViewer {

	private final SizeFormatter byteFormatter = new SizeFormatter();

	@Override
	public String getName() {
		return "Archive";
	}

	@Override
	public TransactionViewer.ViewerContentType getContentType() {
		return TransactionViewer.ViewerContentType.ARCHIVE;
	}

	/**
	 * A body that starts with the signature of a ZIP local file header.
	 */
	@Override
	public boolean matches(Transaction t, int side) {
		byte[] body = getBody(t, side);
		// Needs more than four bytes starting with 'P', 'K', 3, 4; a body of exactly four bytes is
		// rejected.
		return body != null && body.length > 4 && body[0] == 'P' && body[1] == 'K' && body[2] == 3 && body[3] == 4;
	}

	@Override
	protected TableColumns createView(Transaction t, int side) {
		byte[] body = getBody(t, side);
		// No body gives no view at all.
		if (body == null)
			return null;
		DefaultTreeTableNode rootNode = new DefaultTreeTableNode("Archive");
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(body))) {
			// One buffer serves every entry; reading each entry to its end is what moves the
			// stream to the next entry.
			byte[] buffer = new byte[8192];
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				// the size is counted, as a streamed entry only knows it once read
				long size = 0;
				for (int n = in.read(buffer); n != -1; n = in.read(buffer))
					size += n;
				// getTime is -1 when the entry carries no time, which leaves the cell empty.
				String modified = entry.getTime() != -1 ? String.valueOf(new Date(entry.getTime())) : null;
				// Directories get no size, and a negative compressed size, meaning unknown, leaves
				// that cell empty.
				rootNode.add(new DefaultTreeTableNode(entry.getName(), new Object[]{
						entry.isDirectory() ? null : byteFormatter.format(size),
						entry.getCompressedSize() >= 0 ? byteFormatter.format(entry.getCompressedSize()) : null,
						modified}));
			}
		} catch (IOException e) {
			// Entries read before the failure are dropped, since the message replaces the whole
			// view.
			return createMessageView("Failed to read the archive: " + e.getMessage());
		}
		DefaultTreeTableModel model = new DefaultTreeTableModel(rootNode);
		model.addColumn("Name");
		model.addColumn("Size");
		model.addColumn("Compressed");
		model.addColumn("Modified");
		JTreeTable table = new JTreeTable(model) {
			@Override
			public void doLayout() {
				// Columns from 1 onward are packed to their contents and the name column takes the
				// remaining width.
				TableColumns.packColumns(this, 1, 10);
				TableColumns.fillColumn(this, 0);
				super.doLayout();
			}
		};
		// With the root hidden and no root handles, the entries read as a flat list.
		table.getTree().setRootVisible(false);
		table.getTree().setShowsRootHandles(false);
		table.getTree().setCellRenderer(new CharlesBasicTreeCellRenderer());
		TableColumns.configure(table);
		return new TableColumns(table);
	}
}
