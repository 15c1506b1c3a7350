package com.xk72.charles.gui.navigator;

import com.xk72.charles.gui.session.trees.SelectionPreservingTreeModelEvent;

import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;

/**
 * Model handler for the navigator tree that suppresses some removal events.
 */
final class SelectionAwareTreeModelHandler
extends JTree.TreeModelHandler {
    private NavigatorJTree$1 owner;

    SelectionAwareTreeModelHandler(NavigatorJTree$1 navigatorTree) {
        navigatorTree.super();
    }

    @Override
    public final void treeStructureChanged(TreeModelEvent treeModelEvent) {
        super.treeStructureChanged(treeModelEvent);
    }

    // removals that preserve the selection are not passed on to the tree
    @Override
    public final void treeNodesRemoved(TreeModelEvent treeModelEvent) {
        if (!(treeModelEvent instanceof SelectionPreservingTreeModelEvent)) {
            super.treeNodesRemoved(treeModelEvent);
        }
    }
}
