/*
 * Switches the owning session frame's navigation tabs to the first tab, index 0, when the action
 * fires.
 */
package com.xk72.charles.gui.session;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Shows the structure view.
 */
final class ShowStructureAction extends AbstractAction {
    private final AbstractSessionFrame owner;

    ShowStructureAction(AbstractSessionFrame owner, String name) {
        super(name);
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e) {
        owner.navTabs.setSelectedIndex(0);
    }
}
