/*
 * Fires treeNodesChanged for a child at its current position in the parent's list, so views redraw
 * that row. Nothing is fired when the child is not in the list, since createEvent then returns
 * null.
 */
package com.xk72.charles.gui.session.trees;

import com.xk72.charles.model.ModelNode;

import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * TreeNotifier used for change nodes events.
 */
final class TreeChangeNotifier implements TreeNotifier {
    private AbstractSessionTreeModel owner;

    TreeChangeNotifier(AbstractSessionTreeModel owner) {
        this.owner = owner;
    }

    @Override
    public final void handle(TreePath parentPath, List<ModelNode> children, ModelNode child) {
        TreeModelEvent e = owner.createEvent(parentPath, children, child);

        if (e != null) {
            for (TreeModelListener l : owner.listeners) {
                l.treeNodesChanged(e);
            }
        }
    }
}
