/*
 * Menu action that delegates to the frame's shared find dialog. Like Find Next, it keeps no search
 * state, so it steps back through the dialog's last search.
 */
package com.xk72.charles.gui.session;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Selects the previous find hit.
 */
final class FindPreviousAction extends AbstractAction {
    private final AbstractSessionFrame owner;

    FindPreviousAction(AbstractSessionFrame owner) {
        super("Find Previous");
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e) {
        owner.findDialog.findPrevious();
    }
}
