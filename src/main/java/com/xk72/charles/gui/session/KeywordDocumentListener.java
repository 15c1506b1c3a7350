/*
 * Listens to the keyword field's document and asks the frame to refresh its filter on every kind
 * of edit: text inserted, text removed, or attributes changed.
 */
package com.xk72.charles.gui.session;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Filters the sequence view again when the keyword changes.
 */
final class KeywordDocumentListener implements DocumentListener {
    private final AbstractSessionFrame owner;

    KeywordDocumentListener(AbstractSessionFrame owner) {
        this.owner = owner;
    }

    public final void insertUpdate(DocumentEvent e) {
        owner.refreshFilter();
    }

    public final void removeUpdate(DocumentEvent e) {
        owner.refreshFilter();
    }

    public final void changedUpdate(DocumentEvent e) {
        owner.refreshFilter();
    }
}
