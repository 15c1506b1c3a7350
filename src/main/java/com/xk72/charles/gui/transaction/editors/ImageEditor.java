/*
 * Makes PlainTextViewer editable and writes its text back as the transaction body. showTransaction
 * records the transaction and flags for applyChanges. applyChanges then calls setBody with the
 * current text on every successful apply, whether or not the text was edited.
 */
package com.xk72.charles.gui.transaction.editors;

import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.transaction.viewers.gen.PlainTextViewer;
import com.xk72.charles.model.Transaction;

public final class ImageEditor extends PlainTextViewer {

    private Transaction transaction;
    private int flags;

    public ImageEditor() {
        super(true);
    }

    @Override
    protected boolean isEnabledFor(Transaction transaction, int flags) {
        return true;
    }

    @Override
    protected String getTextFor(Transaction transaction, int flags) {
        final String t = super.getTextFor(transaction, flags);
        // A null text becomes an empty string, so applying unchanged empty text stores an empty
        // body.
        return t != null ? t : "";
    }

    @Override
    public TableColumns showTransaction(final Transaction transaction, final int flags) {
        this.transaction = transaction;
        this.flags = flags;

        return super.showTransaction(transaction, flags);
    }

    @Override
    public boolean applyChanges() {
        if (!super.applyChanges())
            return false;

        // After clear or before any show, no transaction is set and nothing is written.
        if (transaction != null) {
            final String updatedText = textPanel.getTextComponent().getText();
            setBody(transaction, flags, updatedText);
        }

        return true;
    }
}
