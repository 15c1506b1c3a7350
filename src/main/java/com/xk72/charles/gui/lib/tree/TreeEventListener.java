package com.xk72.charles.gui.lib.tree;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

/**
 * A tree model listener that also hears of nodes whose content was updated without a change to
 * the tree's shape.
 */
public interface TreeEventListener extends TreeModelListener {

	void treeNodeUpdated(TreeModelEvent e);

}
