package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.find.ModelNodeHit;
import com.xk72.charles.gui.lib.FontUtils;
import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.transaction.viewers.AbstractTextViewer;
import com.xk72.charles.gui.transaction.viewers.lib.AbstractTransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerUtils;
import com.xk72.charles.model.Transaction;

import javax.swing.JEditorPane;

/**
 * A viewer that shows a body as text in a text panel; editors built on it are enabled for every
 * body (isEnabledFor) and read the edited text back from the panel.
 */
public abstract class BodyViewer extends AbstractTransactionViewer {

	protected final AbstractTextViewer textPanel;

	protected BodyViewer(AbstractTextViewer textPanel) {
		this.textPanel = textPanel;
	}

	/**
	 * A text panel in the display font; read-only panels have line numbers.
	 */
	public static AbstractTextViewer createTextPanel(boolean editable, final String mimeType) {
		return new AbstractTextViewer(editable, !editable) {
			@Override
			protected void configureEditor(JEditorPane editorPane) {
			}

			@Override
			protected void prepareEditor(JEditorPane editorPane) {
				FontUtils.applyEditorFont(editorPane, mimeType);
			}
		};
	}

	/**
	 * A body that reads as text: a text, JSON, XML, JavaScript or form type, or with no type a body
	 * without control characters at its start.
	 */
	protected static boolean isTextual(Transaction t, int side) {
		byte[] body = getBody(t, side);
		if (body == null)
			return false;
		String type = ViewerUtils.getMimeType(t, side);
		if (type != null)
			return type.startsWith("text/") || type.endsWith("json") || type.endsWith("xml") || type.endsWith("javascript") || type.endsWith("x-www-form-urlencoded");
		for (int i = 0; i < Math.min(body.length, 512); i++) {
			if (body[i] >= 0 && body[i] < 32 && body[i] != '\t' && body[i] != '\r' && body[i] != '\n')
				return false;
		}
		return true;
	}

	protected String getTextFor(Transaction t, int side) {
		return getBodyString(t, side);
	}

	protected final String getBodyText(Transaction t, int side) {
		return getTextFor(t, side);
	}

	protected final TableColumns createTextView(String text) {
		return textPanel.showText(text);
	}

	@Override
	protected TableColumns createView(Transaction t, int side) {
		return createTextView(getTextFor(t, side));
	}

	/**
	 * The body hits of the side shown; their offsets are in the body text.
	 */
	@Override
	public Integer findHit(ModelNodeHit hit) {
		int body = ViewerUtils.isRequest(getIndex()) ? ModelNodeHit.REQUEST_BODY : ModelNodeHit.RESPONSE_BODY;
		return hit.getWhere() == body ? Integer.valueOf(0) : null;
	}

	@Override
	public void showHit(ModelNodeHit hit) {
		textPanel.getEditorPane().requestFocusInWindow();
		textPanel.getEditorPane().select(hit.getStart(), hit.getEnd());
	}
}
