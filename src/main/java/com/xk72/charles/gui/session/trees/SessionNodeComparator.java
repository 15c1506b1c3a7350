/*
 * Orders session tree nodes in three tiers. The configured root node sorts after every other node,
 * a Path sorts before a Transaction, and any other pair is ordered by the wrapped comparator.
 * AbstractSessionTreeModel wraps a chosen comparator in it, so no chosen order can place a
 * Transaction ahead of a Path.
 */
package com.xk72.charles.gui.session.trees;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Path;
import com.xk72.charles.model.Transaction;

import java.util.Comparator;

public final class SessionNodeComparator implements Comparator {
    private final ModelNode root;
    private final Comparator<ModelNode> comparator;

    public SessionNodeComparator(ModelNode root, Comparator<ModelNode> comparator) {
        this.root = root;
        this.comparator = comparator;
    }

    /**
     * Exposes the wrapped comparator so getComparator2 can return the chosen order without the
     * tiering.
     */
    public final Comparator<ModelNode> getComparator() {
        return comparator;
    }

    private int compareNodes(ModelNode n1, ModelNode n2) {
        if (n1 == n2)
            return 0;

        if (n1 == root)
            return 1;
        if (n2 == root)
            return -1;

        if (n1 instanceof Path && n2 instanceof Transaction)
            return -1;
        else if (n1 instanceof Transaction && n2 instanceof Path)
            return 1;

        return comparator.compare(n1, n2);
    }

    @Override
    public final int compare(Object o1, Object o2) {
        final ModelNode n1 = (ModelNode) o1;
        final ModelNode n2 = (ModelNode) o2;

        if (n1 == n2)
            return 0;

        if (n1 == root)
            return 1;
        if (n2 == root)
            return -1;

        if (n1 instanceof Path && n2 instanceof Transaction)
            return -1;
        else if (n1 instanceof Transaction && n2 instanceof Path)
            return 1;

        return comparator.compare(n1, n2);
    }
}
