/*
 * Runnable run on the Swing event thread that reports a node removed from a parent to the
 * structure model, using both nodes captured when the event arrived.
 */
package com.xk72.charles.gui.session.trees;

import com.xk72.charles.model.ModelNode;

final class RemoveChildTask implements Runnable {

    private ModelNode node;
    private ModelNode childNode;
    private SessionStructureTreeModel owner;

    RemoveChildTask(SessionStructureTreeModel owner, ModelNode node, ModelNode childNode) {
        this.owner = owner;
        this.node = node;
        this.childNode = childNode;
    }

    @Override
    public final void run() {
        owner.model.childRemoved(node, childNode);
    }
}
