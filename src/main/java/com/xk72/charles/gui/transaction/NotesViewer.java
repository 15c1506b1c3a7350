/*
 * Shows a transaction's notes in a wrapping text area and writes each document change straight
 * back to the transaction. The transaction field gates that write-back: display sets it to null
 * while replacing the text, so its own setText is not stored as an edit. clear leaves it null, so
 * typing after a clear goes nowhere.
 */
package com.xk72.charles.gui.transaction;

import com.xk72.charles.gui.lib.FontUtils;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The notes of a transaction, edited in place: every change is kept in the transaction.
 */
public class NotesViewer implements ContentViewer, DocumentListener {
    private final JTextArea textArea = new JTextArea();
    private final JScrollPane component = new JScrollPane(textArea);
    private Transaction transaction;

    public NotesViewer() {
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        FontUtils.applyStyle(textArea);
        textArea.getDocument().addDocumentListener(this);
        component.putClientProperty("myClientProperty", this);
    }

    public Component getComponent() {
        return component;
    }

    public String getTitle() {
        return "Notes";
    }

    public boolean isAvailable() {
        return true;
    }

    public void display(ModelNode[] nodes) {
        // Only the first node is shown, and it must be a Transaction for the cast.
        Transaction shown = (Transaction) nodes[0];
        String notes = shown.getNotes() != null ? shown.getNotes() : "";
        // the frame redisplays after each change; the text being typed stays as it is
        if (shown != transaction || !notes.equals(textArea.getText())) {
            // Nulled first so the document events fired by setText write into no transaction.
            transaction = null;
            textArea.setText(notes);
            textArea.setCaretPosition(0);
        }
        transaction = shown;
    }

    public void clear() {
        transaction = null;
        textArea.setText("");
    }

    public void insertUpdate(DocumentEvent e) {
        changed();
    }

    public void removeUpdate(DocumentEvent e) {
        changed();
    }

    public void changedUpdate(DocumentEvent e) {
        changed();
    }

    private void changed() {
        // Empty text is stored as null; display turns a null back into empty text.
        if (transaction != null)
            transaction.setNotes(textArea.getText().length() > 0 ? textArea.getText() : null);
    }
}
