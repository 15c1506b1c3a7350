/*
 * Menu action that opens the frame's shared find dialog, passing null as the node to show it for.
 */
package com.xk72.charles.gui.session;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Opens the find dialog on the whole session.
 */
final class FindAction extends AbstractAction {
    private final AbstractSessionFrame owner;

    FindAction(AbstractSessionFrame owner) {
        super("Find\u2026");
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e) {
        owner.findDialog.showFor(null);
    }
}
