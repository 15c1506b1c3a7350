package com.xk72.charles.gui.lib;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.TreeModel;

/**
 * Expanding a node whose only child has children of its own expands that child too, so a chain of
 * single nodes opens in one step.
 */
public class TreeExpansionHandler implements TreeExpansionListener {

	public void treeExpanded(TreeExpansionEvent event) {
		JTree tree = (JTree) event.getSource();
		TreeModel model = tree.getModel();
		Object node = event.getPath().getLastPathComponent();
		if (model.getChildCount(node) == 1) {
			Object child = model.getChild(node, 0);
			if (!model.isLeaf(child))
				tree.expandPath(event.getPath().pathByAddingChild(child));
		}
	}

	public void treeCollapsed(TreeExpansionEvent event) {
	}
}
