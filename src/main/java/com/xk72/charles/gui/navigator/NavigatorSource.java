package com.xk72.charles.gui.navigator;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * The model behind a TreeNavigator.
 */
public interface NavigatorSource<T> extends NavigatorHost<T> {

    /**
     * This is the model the navigator's tree shows, and findTreePath gives paths into its nodes.
     */
    TreeModel getTreeModel();

    /**
     * The path to the item's tree node; null when the item is not in the tree.
     */
    TreePath findTreePath(Object item);
}
