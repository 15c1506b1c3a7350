/*
 * Runnable run on the Swing event thread that asks the structure model to re-sort and update one
 * changed node.
 */
package com.xk72.charles.gui.session.trees;

import com.xk72.charles.model.ModelNode;

final class RefreshNodeTask implements Runnable {

    private ModelNode node;
    private SessionStructureTreeModel owner;

    RefreshNodeTask(SessionStructureTreeModel owner, ModelNode node) {
        this.owner = owner;
        this.node = node;
    }

    @Override
    public final void run() {
        owner.model.refreshNode(node);
    }
}
