/*
 * Runnable run on the Swing event thread that reports a node added under a parent to the structure
 * model, using both nodes captured when the event arrived.
 */
package com.xk72.charles.gui.session.trees;

import com.xk72.charles.model.ModelNode;

final class AddChildTask implements Runnable {

    private ModelNode node;
    private ModelNode childNode;
    private SessionStructureTreeModel owner;

    AddChildTask(SessionStructureTreeModel owner, ModelNode node, ModelNode childNode) {
        this.owner = owner;
        this.node = node;
        this.childNode = childNode;
    }

    @Override
    public final void run() {
        owner.model.childAdded(node, childNode);
    }
}
