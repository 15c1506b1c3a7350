package com.xk72.charles.gui.lib;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public final class TreeUtils {

	private TreeUtils() {
	}

	/**
	 * Expands or collapses every node.
	 */
	public static void expand(JTree tree, boolean expand) {
		expandToDepth(tree, expand, Integer.MAX_VALUE);
	}

	/**
	 * Expands or collapses the nodes down to the given depth, the root being at depth 0; a hidden
	 * root stays expanded.
	 */
	public static void expandToDepth(JTree tree, boolean expand, int depth) {
		Object root = tree.getModel().getRoot();
		if (root != null)
			expandToDepth(tree, new TreePath(root), expand, depth);
	}

	private static void expandToDepth(JTree tree, TreePath path, boolean expand, int depth) {
		TreeModel model = tree.getModel();
		Object node = path.getLastPathComponent();
		if (model.isLeaf(node))
			return;
		if (expand)
			tree.expandPath(path);
		if (depth > 0) {
			for (int i = 0; i < model.getChildCount(node); i++)
				expandToDepth(tree, path.pathByAddingChild(model.getChild(node, i)), expand, depth - 1);
		}
		if (!expand && (path.getParentPath() != null || tree.isRootVisible()))
			tree.collapsePath(path);
	}
}
