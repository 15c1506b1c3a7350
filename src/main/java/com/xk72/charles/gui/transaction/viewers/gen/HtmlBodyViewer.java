/*
 * Shows an HTML or XHTML body as read-only source text in the BodyViewer text panel, without
 * reformatting it.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerUtils;
import com.xk72.charles.model.Transaction;

/**
 * The source of an HTML body.
 */
public final class HtmlBodyViewer extends BodyViewer {

	public HtmlBodyViewer() {
		super(createTextPanel(false, "text/plain"));
	}

	@Override
	public String getName() {
		return "HTML";
	}

	@Override
	public TransactionViewer.ViewerContentType getContentType() {
		return TransactionViewer.ViewerContentType.HTML;
	}

	@Override
	public boolean matches(Transaction t, int side) {
		String type = ViewerUtils.getMimeType(t, side);
		// Either type matches, but only when the side also has a body.
		return ("text/html".equals(type) || "application/xhtml+xml".equals(type)) && hasBody(t, side);
	}
}
