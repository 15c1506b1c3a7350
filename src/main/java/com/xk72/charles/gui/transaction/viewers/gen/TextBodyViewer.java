package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.lib.FontUtils;
import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.transaction.lib.HexAsciiTextPane;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.AbstractTransactionViewer;
import com.xk72.charles.model.Transaction;

/**
 * Any body as a hex dump, each line its offset, sixteen bytes in hex and the same bytes as text.
 */
public final class TextBodyViewer extends AbstractTransactionViewer {

	private final HexAsciiTextPane textPane = new HexAsciiTextPane();

	public TextBodyViewer() {
		textPane.setEditable(false);
		FontUtils.applyFont(textPane);
	}

	@Override
	public String getName() {
		return "Hex";
	}

	@Override
	public TransactionViewer.ViewerContentType getContentType() {
		return TransactionViewer.ViewerContentType.HEX;
	}

	@Override
	public boolean matches(Transaction t, int side) {
		return hasBody(t, side);
	}

	@Override
	protected TableColumns createView(Transaction t, int side) {
		byte[] body = getBody(t, side);
		if (body == null)
			return null;
		textPane.setBytes(body);
		textPane.setCaretPosition(0);
		return new TableColumns(textPane);
	}
}
