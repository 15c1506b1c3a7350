package com.xk72.charles.gui.session.trees;

import javax.swing.event.TreeModelEvent;
import javax.swing.tree.TreePath;

/**
 * The removal half of moving a node within its parent; the node comes back at once, so the tree
 * keeps it selected and expanded.
 */
public class SelectionPreservingTreeModelEvent extends TreeModelEvent {

    /**
     * Adds no state; only its type sets it apart from a plain TreeModelEvent.
     */
    public SelectionPreservingTreeModelEvent(Object source, TreePath path, int[] childIndices, Object[] children) {
        super(source, path, childIndices, children);
    }
}
