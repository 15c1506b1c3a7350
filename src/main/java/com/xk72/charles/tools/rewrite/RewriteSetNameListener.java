/*
 * Copies the name field's whole text into the set on every insert, removal or attribute change, so
 * the set's name follows each keystroke.
 */
package com.xk72.charles.tools.rewrite;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Renames the set as its name is typed.
 */
final class RewriteSetNameListener implements DocumentListener {

    private final RewriteSetPanel panel;
    private final RewriteSet set;

    RewriteSetNameListener(RewriteSetPanel panel, RewriteSet set) {
        this.panel = panel;
        this.set = set;
    }

    public void insertUpdate(DocumentEvent e) {
        set.setName(panel.nameField.getText());
    }

    /**
     * Clearing the field gives the set an empty name.
     */
    public void removeUpdate(DocumentEvent e) {
        set.setName(panel.nameField.getText());
    }

    public void changedUpdate(DocumentEvent e) {
        set.setName(panel.nameField.getText());
    }
}
