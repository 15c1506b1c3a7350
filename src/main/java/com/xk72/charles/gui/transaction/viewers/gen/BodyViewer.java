package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.find.ModelNodeHit;
import com.xk72.charles.gui.lib.FontUtils;
import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.transaction.viewers.AbstractTextViewer;
import com.xk72.charles.gui.transaction.viewers.lib.AbstractTransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerUtils;
import com.xk72.charles.model.Transaction;

import javax.swing.JEditorPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * A viewer that shows a body as text in a text panel. A side is shown when the viewer is enabled
 * for it (a viewer: when it has a body; an editor may be enabled without one) and it matches the
 * body; editors read the edited text back from the panel.
 */
public abstract class BodyViewer extends AbstractTransactionViewer {

	protected final AbstractTextViewer textPanel;

	/**
	 * Set by any change to the document and cleared whenever new text is shown.
	 */
	private boolean edited;

	private final DocumentListener editListener = new DocumentListener() {
		public void insertUpdate(DocumentEvent e) {
			edited = true;
		}

		public void removeUpdate(DocumentEvent e) {
			edited = true;
		}

		public void changedUpdate(DocumentEvent e) {
			edited = true;
		}
	};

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
		// A declared type decides on its own: application/octet-stream, for example, is never
		// textual, whatever its bytes.
		if (type != null)
			return type.startsWith("text/") || type.endsWith("json") || type.endsWith("xml") || type.endsWith("javascript") || type.endsWith("x-www-form-urlencoded");
		// Only the first 512 bytes are checked. Bytes 0 to 31 other than tab, CR and LF mean
		// binary. Bytes of 128 and up are negative as Java bytes and pass, so UTF-8 text is
		// accepted.
		for (int i = 0; i < Math.min(body.length, 512); i++) {
			if (body[i] >= 0 && body[i] < 32 && body[i] != '\t' && body[i] != '\r' && body[i] != '\n')
				return false;
		}
		return true;
	}

	@Override
	public boolean isApplicable(Transaction t, int side) {
		// Enablement is checked first, so matches is only asked about sides the viewer is enabled
		// for.
		return isEnabledFor(t, side) && matches(t, side);
	}

	protected boolean isEnabledFor(Transaction t, int side) {
		return hasBody(t, side);
	}

	protected String getTextFor(Transaction t, int side) {
		return getBodyString(t, side);
	}

	protected final TableColumns createTextView(String text) {
		TableColumns view = textPanel.showText(text);
		// the panel may have a new document once the text is in
		Document document = textPanel.getTextComponent().getDocument();
		// Removing first keeps the listener from being added twice when the document is unchanged.
		document.removeDocumentListener(editListener);
		document.addDocumentListener(editListener);
		// Cleared after showText, so inserting the text itself does not count as an edit.
		edited = false;
		return view;
	}

	/**
	 * True once the text last shown has been changed in the panel.
	 */
	protected final boolean isEdited() {
		return edited;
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
		// A hit is matched only against the side last shown, and always maps to tab 0.
		int body = ViewerUtils.isRequest(getIndex()) ? ModelNodeHit.REQUEST_BODY : ModelNodeHit.RESPONSE_BODY;
		return hit.getWhere() == body ? Integer.valueOf(0) : null;
	}

	@Override
	public void showHit(ModelNodeHit hit) {
		// Focus is taken first so the selection is visible.
		textPanel.getEditorPane().requestFocusInWindow();
		textPanel.getEditorPane().select(hit.getStart(), hit.getEnd());
	}
}
