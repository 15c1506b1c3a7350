package com.xk72.charles.gui.transaction.editors.json;

import com.google.gson.JsonParser;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.transaction.viewers.json.JsonTextViewer;
import com.xk72.charles.model.Transaction;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * Edits a JSON body as indented text; an edited text must parse as JSON to be written back.
 */
public final class JsonEditor extends JsonTextViewer implements DocumentListener {

    private Transaction transaction;
    private int side;
    private boolean dirty;

    public JsonEditor() {
        super(true);
    }

    @Override
    public TableColumns showTransaction(Transaction transaction, int side) {
        this.transaction = transaction;
        this.side = side;
        TableColumns columns = super.showTransaction(transaction, side);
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
            String text = textPanel.getTextComponent().getText();
            try {
                JsonParser.parseString(text);
            } catch (RuntimeException e) {
                CharlesContext.getInstance().error("The body is not valid JSON: " + e.getMessage());
                return false;
            }
            setBody(transaction, side, text);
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
