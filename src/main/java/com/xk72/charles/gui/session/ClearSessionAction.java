/*
 * Clears the frame's session from the menu. The confirmation dialog appears only when the user
 * interface setting asks for it.
 */
package com.xk72.charles.gui.session;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Removes every transaction from the session, after asking when the settings say so.
 */
final class ClearSessionAction extends AbstractAction {
    private final AbstractSessionFrame owner;

    ClearSessionAction(AbstractSessionFrame owner) {
        super("Clear Session");
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e) {
        // With prompting on, anything but OK, including Cancel or closing the dialog, leaves the
        // session untouched. With prompting off, the session clears at once.
        if (owner.ctx.getConfiguration().getUserInterfaceConfiguration().isPromptToClearSession()
                && JOptionPane.showConfirmDialog(owner, "Clear all transactions from this session?", "Clear Session", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
            return;
        }
        owner.clear();
    }
}
