package com.xk72.charles.gui.session;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Closes the frame, asking first to save unsaved changes.
 */
final class CloseSessionAction extends AbstractAction {
    private final AbstractSessionFrame owner;

    CloseSessionAction(AbstractSessionFrame owner) {
        super("Close Session");
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e) {
        // The frame's close does any prompting to save; this action only forwards to it.
        owner.close();
    }
}
