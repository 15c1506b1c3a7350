/*
 * Adds an editable copy of a transaction to the tree, next to it under the same parent node, when
 * the action fires. A transaction that holds only a response, with no request header or body, is
 * cloned first and the response is copied into the clone's request fields, so the editor opens it
 * as a request. Nothing happens for a null transaction.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class EditAction extends AbstractAction {
    private final Transaction transaction;

    public EditAction(Transaction transaction) {
        super("Edit");
        this.transaction = transaction;
    }

    public void actionPerformed(ActionEvent e) {
        if (transaction != null) {
            Transaction clone = transaction;
            // a response-only transaction is edited as a request built from its response
            if (clone.getRequestHeader() == null && clone.getRequestBodyStream() == null && clone.getResponseHeader() != null && clone.getResponseBodyStream() != null)
             {
                // The request fields are overwritten on the clone, not on the transaction already
                // shown in the tree.
                clone = (Transaction) transaction.clone();
                clone.setRequestHeader(clone.getResponseHeader());
                clone.setRequestBody(clone.getResponseBody());
                clone.setRequestBodyDecoded(clone.isResponseBodyDecoded());
            }
            EditableTransaction editable = new EditableTransaction(clone);
            // The Select property is set before the node is added, so it is already in place when
            // the parent receives the child.
            editable.putProperty("Select", Boolean.TRUE);
            ModelNode node = clone.getParent();
            node.addChild(editable);
        }
    }
}
