package com.xk72.charles.gui.transaction.editors;

import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.transaction.viewers.gen.PlainTextViewer;
import com.xk72.charles.model.Transaction;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * The body of a side as text, for any body; the text is written back only when it was edited.
 */
public final class DefaultEditor extends PlainTextViewer implements DocumentListener {

    private Transaction transaction;
    private int side;
    private boolean dirty;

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
        return text != null ? text : "";
    }

    @Override
    public TableColumns showTransaction(Transaction transaction, int side) {
        this.transaction = transaction;
        this.side = side;
        TableColumns columns = super.showTransaction(transaction, side);
        // the panel may have a new document once the text is in
        Document document = textPanel.getTextComponent().getDocument();
        document.removeDocumentListener(this);
        document.addDocumentListener(this);
        dirty = false;
        return columns;
    }

    @Override
    public boolean applyChanges() {
        if (!super.applyChanges())
            return false;
        if (transaction != null && dirty) {
            setBody(transaction, side, textPanel.getTextComponent().getText());
            dirty = false;
        }
        return true;
    }

    public void insertUpdate(DocumentEvent e) {
        dirty = true;
    }

    public void removeUpdate(DocumentEvent e) {
        dirty = true;
    }

    public void changedUpdate(DocumentEvent e) {
        dirty = true;
    }
}
