package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.model.Transaction;

/**
 * Any textual body as plain text; an editor enabled for a side without a body gets an empty text.
 */
public class PlainTextViewer extends BodyViewer {

	public PlainTextViewer() {
		this(false);
	}

	protected PlainTextViewer(boolean editable) {
		super(createTextPanel(editable, "text/plain"));
	}

	@Override
	public final String getName() {
		return "Text";
	}

	@Override
	public final TransactionViewer.ViewerContentType getContentType() {
		return TransactionViewer.ViewerContentType.TEXT;
	}

	@Override
	public final boolean matches(Transaction t, int side) {
		// Any side without a body matches, so an enabled editor can show empty text; a side with a
		// body matches only when it is textual.
		return !hasBody(t, side) || isTextual(t, side);
	}
}
