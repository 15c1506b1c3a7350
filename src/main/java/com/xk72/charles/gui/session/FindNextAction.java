/*
 * Menu action that delegates to the frame's shared find dialog. It keeps no search state of its
 * own, so the result depends on the dialog's last search.
 */
package com.xk72.charles.gui.session;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Selects the next find hit.
 */
final class FindNextAction extends AbstractAction {
    private final AbstractSessionFrame owner;

    FindNextAction(AbstractSessionFrame owner) {
        super("Find Next");
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e) {
        owner.findDialog.findNext();
    }
}
