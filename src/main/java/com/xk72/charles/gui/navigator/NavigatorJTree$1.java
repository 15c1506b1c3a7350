package com.xk72.charles.gui.navigator;

import com.xk72.charles.gui.lib.tree.HighlightTree;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;

/**
 * Tree behind a TreeNavigator, using a model listener that lets selection-preserving removals pass
 * without reaching the tree.
 */
class NavigatorJTree$1
extends HighlightTree {
    final TreeNavigator owner;

    NavigatorJTree$1(TreeNavigator treeNavigator, TreeModel treeModel, boolean highlight) {
        super(treeModel, highlight);
        this.owner = treeNavigator;
    }

    @Override
    protected TreeModelListener createTreeModelListener() {
        return new SelectionAwareTreeModelHandler(this, super.createTreeModelListener());
    }
}
