package com.xk72.charles.gui.session;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Saves the session to its file, asking for one when it has none.
 */
final class SaveSessionAction extends AbstractAction {
    private final AbstractSessionFrame owner;

    SaveSessionAction(AbstractSessionFrame owner) {
        // The ellipsis shows that a file dialog follows. The name is chosen once, when the action
        // is made.
        super(owner.getFile() != null ? "Save Session" : "Save Session\u2026");
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e) {
        owner.saveSession(false);
    }
}
