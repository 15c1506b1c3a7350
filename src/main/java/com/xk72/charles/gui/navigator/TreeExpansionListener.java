/*
 * Added to the tree model by TreeNavigator so that expansion listeners hear about inserted nodes
 * that are already open; only insertions are handled.
 */
package com.xk72.charles.gui.navigator;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

final class TreeExpansionListener
implements TreeModelListener {
    private TreeNavigator navigator;

    TreeExpansionListener(TreeNavigator treeNavigator) {
        this.navigator = treeNavigator;
    }

    @Override
    public final void treeNodesChanged(TreeModelEvent treeModelEvent) {
    }

    // re-fires expansion events for inserted children that are already expanded
    @Override
    public final void treeNodesInserted(TreeModelEvent treeModelEvent) {
        // Each child path extends the event's parent path; for example, a parent path [root, host]
        // with child page gives [root, host, page].
        TreePath treePath = new TreePath(treeModelEvent.getPath());
        Object[] children = treeModelEvent.getChildren();
        int count = children.length;
        int index = 0;
        while (index < count) {
            Object child;
            TreePath childPath = treePath.pathByAddingChild(child = children[index]);
            // Only children the tree already reports as expanded are announced; collapsed children
            // produce no event.
            if (this.navigator.tree.isExpanded(childPath)) {
                this.navigator.tree.fireTreeExpanded(childPath);
            }
            ++index;
        }
    }

    @Override
    public final void treeNodesRemoved(TreeModelEvent treeModelEvent) {
    }

    @Override
    public final void treeStructureChanged(TreeModelEvent treeModelEvent) {
    }
}
