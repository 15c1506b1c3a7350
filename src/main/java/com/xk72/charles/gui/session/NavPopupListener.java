package com.xk72.charles.gui.session;

import com.xk72.charles.gui.transaction.actions.AbstractSwitchNavigatorAction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * "Show in Structure" and "Show in Sequence" from a view's popup: switches to that view and
 * selects the nodes there.
 */
final class NavPopupListener implements ActionListener {
    private final AbstractSessionFrame owner;

    NavPopupListener(AbstractSessionFrame owner) {
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e) {
        if (e.getSource() instanceof AbstractSwitchNavigatorAction) {
            // Index 0 is the structure tab and 1 the sequence tab; any command other than
            // "Structure" goes to sequence. The tab switches before the nodes are selected.
            owner.navTabs.setSelectedIndex("Structure".equals(e.getActionCommand()) ? 0 : 1);
            owner.select(((AbstractSwitchNavigatorAction) e.getSource()).getNodes());
        }
    }
}
