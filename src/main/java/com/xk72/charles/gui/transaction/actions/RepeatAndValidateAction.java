/*
 * Starts a validation job over the given nodes and opens its validation session. A null array does
 * nothing.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.validator.ValidationJob;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class RepeatAndValidateAction extends AbstractAction {
    private final ModelNode[] nodes;

    public RepeatAndValidateAction(ModelNode node) {
        this(new ModelNode[]{node});
    }

    public RepeatAndValidateAction(ModelNode[] nodes) {
        super("Repeat & Validate");
        this.nodes = nodes;
    }

    public void actionPerformed(ActionEvent e) {
        if (nodes != null) {
            ValidationJob vj = new ValidationJob(nodes);
            // Reload bodies is set before the session opens. This setting is the only difference
            // from the plain Validate action.
            vj.setReloadBodies(true);
            vj.openValidationSession();
        }
    }
}
