/*
 * Runs the repeat action on the active view's selection. It turns the node list into an array and
 * forwards the original event; with nothing selected, the menu item does nothing.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.gui.transaction.actions.RepeatAction;
import com.xk72.charles.model.ModelNode;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

/**
 * Repeat for the nodes selected in the frame.
 */
final class RepeatTransactionAction extends AbstractAction {
    private final AbstractSessionFrame owner;

    RepeatTransactionAction(AbstractSessionFrame owner, String name) {
        super(name);
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e) {
        List<ModelNode> selected = owner.activeNavigator().getSelectedItems();
        // A null list signals an empty selection.
        if (selected != null) {
            new RepeatAction(AbstractSessionFrame.toNodeArray(selected)).actionPerformed(e);
        }
    }
}
