/*
 * Switches the owning session frame's navigation tabs to the tab at index 1 when the action fires.
 */
package com.xk72.charles.gui.session;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Shows the sequence view.
 */
final class ShowSequenceAction extends AbstractAction {
    private final AbstractSessionFrame owner;

    ShowSequenceAction(AbstractSessionFrame owner, String name) {
        super(name);
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e) {
        owner.navTabs.setSelectedIndex(1);
    }
}
