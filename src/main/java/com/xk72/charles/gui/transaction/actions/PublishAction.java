/*
 * Publishes the given model nodes through GistPublisher when the action fires. The single-node
 * constructor wraps its node in a one-element array. A null array makes the action do nothing.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.publish.GistPublisher;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class PublishAction extends AbstractAction {
    private final ModelNode[] nodes;

    public PublishAction(ModelNode[] nodes) {
        super("Publish Gist");
        this.nodes = nodes;
    }

    public PublishAction(ModelNode node) {
        this(new ModelNode[]{node});
    }

    public void actionPerformed(ActionEvent e) {
        if (nodes != null) {
            GistPublisher gistPublisher = new GistPublisher(nodes);
            gistPublisher.publish();
        }
    }
}
