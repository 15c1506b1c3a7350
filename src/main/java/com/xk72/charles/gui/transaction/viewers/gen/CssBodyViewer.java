package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.find.ModelNodeHit;
import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerUtils;
import com.xk72.charles.model.Transaction;
import com.xk72.util.css.SimpleFormatter;

/**
 * A CSS body laid out one declaration a line.
 */
public final class CssBodyViewer extends BodyViewer {

	public CssBodyViewer() {
		super(createTextPanel(false, "text/plain"));
	}

	@Override
	public String getName() {
		return "CSS";
	}

	@Override
	public TransactionViewer.ViewerContentType getContentType() {
		return TransactionViewer.ViewerContentType.CSS;
	}

	@Override
	public boolean matches(Transaction t, int side) {
		return "text/css".equals(ViewerUtils.getMimeType(t, side)) && hasBody(t, side);
	}

	@Override
	protected TableColumns createView(Transaction t, int side) {
		String css = getTextFor(t, side);
		return css != null ? createTextView(SimpleFormatter.format(css)) : null;
	}

	/**
	 * The text is laid out anew, so the body's hit offsets have no place in it; a viewer of the body
	 * as it is shows the hit.
	 */
	@Override
	public Integer findHit(ModelNodeHit hit) {
		return null;
	}
}
