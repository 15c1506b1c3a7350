package com.xk72.charles.gui.session;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Saves the session to a file the user chooses.
 */
final class SaveSessionAsAction extends AbstractAction {
    private final AbstractSessionFrame owner;

    SaveSessionAsAction(AbstractSessionFrame owner) {
        super("Save Session As\u2026");
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e) {
        // True asks for a file even when the session already has one.
        owner.saveSession(true);
    }
}
