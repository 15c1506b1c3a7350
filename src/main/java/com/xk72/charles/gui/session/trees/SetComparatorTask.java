/*
 * Runnable queued by setComparatorLater that installs a sort order for one node's children on the
 * Swing event thread; a null comparator restores the default order.
 */
package com.xk72.charles.gui.session.trees;

import com.xk72.charles.model.ModelNode;

import java.util.Comparator;

final class SetComparatorTask implements Runnable {

    private ModelNode node;
    private Comparator comparator;
    private SessionStructureTreeModel owner;

    SetComparatorTask(SessionStructureTreeModel owner, ModelNode node, Comparator comparator) {
        this.owner = owner;
        this.node = node;
        this.comparator = comparator;
    }

    @Override
    public final void run() {
        owner.model.setComparator(node, comparator);
    }
}
