/*
 * Shows the look-and-feel's error feedback on a HeadersTextEditor's URL field, selects the field's
 * text and requests focus. It is queued with invokeLater when the URL cannot be applied.
 */
package com.xk72.charles.gui.transaction.editors;

import javax.swing.UIManager;

final class FocusErrorFeedback implements Runnable {

    private HeadersTextEditor editor;

    FocusErrorFeedback(HeadersTextEditor editor) {
        this.editor = editor;
    }

    @Override
    public void run() {
        UIManager.getLookAndFeel().provideErrorFeedback(editor.urlField);
        editor.urlField.selectAll();
        editor.urlField.requestFocusInWindow();
    }
}
