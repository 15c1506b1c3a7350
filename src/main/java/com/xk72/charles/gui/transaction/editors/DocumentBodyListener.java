/*
 * Sets the dirty flag of a TextBodyEditor on any insert, remove or attribute change in the
 * document it listens to. That editor's applyChanges writes the body back only when the flag is
 * set.
 */
package com.xk72.charles.gui.transaction.editors;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class DocumentBodyListener implements DocumentListener {

    private TextBodyEditor editor;

    DocumentBodyListener(TextBodyEditor editor) {
        this.editor = editor;
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        editor.dirty = true;
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        editor.dirty = true;
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        editor.dirty = true;
    }
}
