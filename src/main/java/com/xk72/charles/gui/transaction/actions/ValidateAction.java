/*
 * Builds a validation job over the given nodes and opens its validation session, without the
 * reload-bodies setting that RepeatAndValidateAction turns on. A null array does nothing.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.validator.ValidationJob;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ValidateAction extends AbstractAction {
    private final ModelNode[] nodes;

    public ValidateAction(ModelNode node) {
        this(new ModelNode[]{node});
    }

    public ValidateAction(ModelNode[] nodes) {
        super("Validate");
        this.nodes = nodes;
    }

    public void actionPerformed(ActionEvent e) {
        if (nodes != null) {
            ValidationJob vj = new ValidationJob(nodes);
            vj.openValidationSession();
        }
    }
}
