/*
 * Runs a Repeater over the given model nodes when the action fires. The single-node constructor
 * wraps its node in a one-element array, and a null array does nothing.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.model.ModelNode;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class RepeatAction extends AbstractAction {
    private final ModelNode[] nodes;

    public RepeatAction(ModelNode node) {
        this(new ModelNode[]{node});
    }

    public RepeatAction(ModelNode[] nodes) {
        super("Repeat");
        this.nodes = nodes;
    }

    public void actionPerformed(ActionEvent e) {
        if (nodes != null) {
            new com.xk72.charles.repeat.Repeater(nodes).execute();
        }
    }
}
