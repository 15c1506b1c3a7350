/*
 * Adds a reported child to its parent's cached list and announces it with treeNodesInserted. A
 * child already present is ignored, so repeated add events neither duplicate a row nor fire twice.
 */
package com.xk72.charles.gui.session.trees;

import com.xk72.charles.model.ModelNode;

import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * TreeNotifier used for insertion events.
 */
final class TreeInsertNotifier implements TreeNotifier {

    private AbstractSessionTreeModel owner;

    TreeInsertNotifier(AbstractSessionTreeModel owner) {
        this.owner = owner;
    }

    @Override
    public final void handle(TreePath parentPath, List<ModelNode> children, ModelNode child) {
        if (!children.contains(child)) {
            // if the nodes aren't already in the view, add them
            children.add(child);

            // Built after the add, so the index is wherever the list placed the child.
            TreeModelEvent e = owner.createEvent(parentPath, children, child);

            for (TreeModelListener l : owner.listeners) {
                l.treeNodesInserted(e);
            }
        }
    }
}
