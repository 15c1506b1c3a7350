/*
 * Offers a JavaScript view of a transaction body by wrapping a JavaScriptEditorViewer in a
 * BodyViewer. It matches when the side's MIME type is recognised as JavaScript and a body is
 * present.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerUtils;
import com.xk72.charles.lib.ContentHeaders;
import com.xk72.charles.model.Transaction;
import com.xk72.util.TextUtils;

public class JavaScriptBodyViewer2 extends BodyViewer {

	public JavaScriptBodyViewer2() {
		this(false);
	}

	/**
	 * Lets subclasses build a read-only variant; the public constructor gives an editable one.
	 */
	protected JavaScriptBodyViewer2(boolean readOnly) {
		super(new JavaScriptEditorViewer(readOnly));
	}

	@Override
	public final TransactionViewer.ViewerContentType getContentType() {
		return TransactionViewer.ViewerContentType.JAVASCRIPT;
	}

	@Override
	public final String getName() {
		return "JavaScript";
	}

	@Override
	public final boolean matches(Transaction transaction, int side) {
		String contentType = ViewerUtils.getMimeType(transaction, side);
		return ContentHeaders.isJavaScript(contentType) && hasBody(transaction, side);
	}

	@Override
	protected TableColumns createView(Transaction transaction, int side) {
		// No view when no text can be obtained; otherwise the text is normalized before display.
		String body = getTextFor(transaction, side);
		if (body != null) {
			return createTextView(TextUtils.normalize(body));
		} else {
			return null;
		}
	}

}
