/*
 * Walks model subtrees in pre-order, calling visit on each node before its children and holding
 * each node's lock while iterating those children.
 */
package com.xk72.charles.model;

public abstract class ModelNodeAggregate {

    protected final void visitAll(ModelNode[] modelNodes) {
        for (ModelNode modelNode : modelNodes) {
            visitTree(modelNode);
        }
    }

    protected final void visitTree(ModelNode modelNode) {
        visit(modelNode);
        synchronized (modelNode) {
            for (ModelNode node : modelNode.getChildren()) {
                visitTree(node);
            }
        }
    }

    protected abstract void visit(ModelNode modelNode);
}
