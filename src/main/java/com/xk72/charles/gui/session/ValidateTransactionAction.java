/*
 * Runs a ValidateAction on the nodes selected in the owning frame's active navigator, turning the
 * selection list into an array first.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.gui.transaction.actions.ValidateAction;
import com.xk72.charles.model.ModelNode;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

/**
 * Validate for the nodes selected in the frame.
 */
final class ValidateTransactionAction extends AbstractAction {
    private final AbstractSessionFrame owner;

    ValidateTransactionAction(AbstractSessionFrame owner, String name) {
        super(name);
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e) {
        List<ModelNode> selected = owner.activeNavigator().getSelectedItems();
        // A null selection does nothing. An empty list is still passed on to ValidateAction.
        if (selected != null) {
            new ValidateAction(AbstractSessionFrame.toNodeArray(selected)).actionPerformed(e);
        }
    }
}
