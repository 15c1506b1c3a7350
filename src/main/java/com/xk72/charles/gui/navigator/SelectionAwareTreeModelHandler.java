package com.xk72.charles.gui.navigator;

import com.xk72.charles.gui.session.trees.SelectionPreservingTreeModelEvent;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

/**
 * Model handler for the navigator tree that suppresses some removal events; the tree's own
 * handler does the rest.
 */
final class SelectionAwareTreeModelHandler
implements TreeModelListener {
    private TreeNavigator.NavigatorJTree owner;
    private final TreeModelListener handler;

    SelectionAwareTreeModelHandler(TreeNavigator.NavigatorJTree navigatorTree, TreeModelListener handler) {
        this.handler = handler;
    }

    @Override
    public final void treeNodesChanged(TreeModelEvent treeModelEvent) {
        this.handler.treeNodesChanged(treeModelEvent);
    }

    @Override
    public final void treeNodesInserted(TreeModelEvent treeModelEvent) {
        this.handler.treeNodesInserted(treeModelEvent);
    }

    @Override
    public final void treeStructureChanged(TreeModelEvent treeModelEvent) {
        this.handler.treeStructureChanged(treeModelEvent);
    }

    // removals that preserve the selection are not passed on to the tree
    @Override
    public final void treeNodesRemoved(TreeModelEvent treeModelEvent) {
        if (!(treeModelEvent instanceof SelectionPreservingTreeModelEvent)) {
            this.handler.treeNodesRemoved(treeModelEvent);
        }
    }
}
