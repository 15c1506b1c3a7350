/*
 * Removes a child from the parent's cached list and fires treeNodesRemoved. When the child is not
 * in the list, nothing changes and nothing is fired.
 */
package com.xk72.charles.gui.session.trees;

import com.xk72.charles.model.ModelNode;

import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * TreeNotifier used for removal events.
 */
final class TreeRemoveNotifier implements TreeNotifier {

    private AbstractSessionTreeModel owner;

    TreeRemoveNotifier(AbstractSessionTreeModel owner) {
        this.owner = owner;
    }

    @Override
    @SuppressWarnings("SuspiciousMethodCalls")
    public final void handle(TreePath parentPath, List<ModelNode> children, ModelNode child) {
        // The event is created before removal so it records the index the child held; after
        // removal that index could no longer be looked up.
        TreeModelEvent e = owner.createEvent(parentPath, children, child);

        if (e != null) {
            children.remove(child);

            for (TreeModelListener l : owner.listeners) {
                l.treeNodesRemoved(e);
            }
        }
    }
}
