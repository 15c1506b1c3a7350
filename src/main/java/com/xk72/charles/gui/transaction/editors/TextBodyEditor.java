/*
 * Makes ImageViewer an editor whose text replaces the transaction body, but only after a real
 * edit. showTransaction lets the superclass fill the text, then attaches a DocumentBodyListener
 * and resets dirty, so the initial fill does not count as an edit. applyChanges calls setBody when
 * dirty is set, then detaches the listener.
 */
package com.xk72.charles.gui.transaction.editors;

import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.transaction.viewers.gen.ImageViewer;
import com.xk72.charles.model.Transaction;

import javax.swing.event.DocumentListener;

public final class TextBodyEditor extends ImageViewer {

    private final DocumentListener documentListener;

    private Transaction transaction;
    /**
     * Holds the flags value given to showTransaction, passed unchanged to setBody.
     */
    private int transactionIndex;

    /**
     * Set by DocumentBodyListener and reset to false on each showTransaction.
     */
    volatile boolean dirty = false;

    private void markDirty() {
        dirty = true;
    }

    public TextBodyEditor() {
        super(true);
        this.documentListener = new DocumentBodyListener(this);
    }

    @Override
    protected boolean isEnabledFor(Transaction transaction, int flags) {
        return true;
    }

    @Override
    protected String getTextFor(Transaction transaction, int flags) {
        final String t = super.getTextFor(transaction, flags);
        // A null text from the superclass is shown as an empty string.
        return t != null ? t : "";
    }

    @Override
    public TableColumns showTransaction(final Transaction transaction, final int flags) {
        this.transaction = transaction;
        this.transactionIndex = flags;

        final TableColumns columns = super.showTransaction(transaction, flags);
        textPanel.getTextComponent().getDocument().addDocumentListener(documentListener);
        dirty = false;

        return columns;
    }

    @Override
    public boolean applyChanges() {
        if (!super.applyChanges())
            return false;

        if (transaction != null && dirty) {
            final String updatedText = textPanel.getTextComponent().getText();
            setBody(transaction, transactionIndex, updatedText);
        }

        // Detached after each successful apply; the next showTransaction attaches it again.
        textPanel.getTextComponent().getDocument().removeDocumentListener(documentListener);

        return true;
    }
}
