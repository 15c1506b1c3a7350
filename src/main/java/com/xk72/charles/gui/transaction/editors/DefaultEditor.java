package com.xk72.charles.gui.transaction.editors;

import com.xk72.charles.gui.transaction.viewers.gen.PlainTextViewer;
import com.xk72.charles.model.Transaction;

/**
 * The body of a side as text, also for a side without one; the text is written back only when it
 * was edited.
 */
public final class DefaultEditor extends PlainTextViewer {

    public DefaultEditor() {
        super(true);
    }

    @Override
    protected boolean isEnabledFor(Transaction transaction, int side) {
        return true;
    }

    @Override
    protected String getTextFor(Transaction transaction, int side) {
        String text = super.getTextFor(transaction, side);
        // A side without a body gets empty text instead of null, so the editor always has text to
        // show.
        return text != null ? text : "";
    }

    @Override
    public boolean applyEdits() {
        // Unedited text is not written back, so opening and applying leaves the body as it was.
        if (isEdited())
            setBody(getTransaction(), getIndex(), textPanel.getTextComponent().getText());
        return true;
    }
}
