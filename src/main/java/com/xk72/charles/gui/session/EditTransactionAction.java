/*
 * Opens the editor on one transaction from the active view's selection: the first Transaction in
 * selection order.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.gui.transaction.actions.EditAction;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

/**
 * Edits the first transaction selected in the frame.
 */
final class EditTransactionAction extends AbstractAction {
    private final AbstractSessionFrame owner;

    EditTransactionAction(AbstractSessionFrame owner, String name) {
        super(name);
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e) {
        List<ModelNode> selected = owner.activeNavigator().getSelectedItems();
        if (selected != null) {
            // Selected nodes that are not transactions are passed over, and if none of them is a
            // Transaction, nothing happens.
            for (ModelNode node : selected) {
                if (node instanceof Transaction) {
                    new EditAction((Transaction) node).actionPerformed(e);
                    // Returning after the first match means only one editor opens, even when
                    // several transactions are selected.
                    return;
                }
            }
        }
    }
}
