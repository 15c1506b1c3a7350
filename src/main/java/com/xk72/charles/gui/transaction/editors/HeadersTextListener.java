/*
 * Forwards every insert, remove and attribute change of a CookieListEditor's document to that
 * editor's pushText, which reparses the text and refreshes the editor's listener.
 */
package com.xk72.charles.gui.transaction.editors;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class HeadersTextListener implements DocumentListener {

    private CookieListEditor editor;

    HeadersTextListener(CookieListEditor editor) {
        this.editor = editor;
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        editor.pushText();
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        editor.pushText();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        editor.pushText();
    }
}
