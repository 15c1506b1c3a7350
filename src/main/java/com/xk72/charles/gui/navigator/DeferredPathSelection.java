package com.xk72.charles.gui.navigator;

import javax.swing.tree.TreePath;

/**
 * Selects a tree path and scrolls to it once run later on the event queue.
 */
final class DeferredPathSelection
implements Runnable {
    private TreePath path;
    private TreeNavigator owner;

    DeferredPathSelection(TreeNavigator treeNavigator, TreePath path) {
        this.owner = treeNavigator;
        this.path = path;
    }

    @Override
    public final void run() {
        // Selection is set before scrolling. Both calls touch the tree, so this must run on the
        // event thread.
        this.owner.tree.setSelectionPath(this.path);
        this.owner.tree.scrollPathToVisible(this.path);
    }
}
