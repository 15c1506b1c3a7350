package com.xk72.charles.gui.lib;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * Keeps two trees of the same shape, such as the two sides of a comparison, on the same rows: a
 * selection, and unless selectionOnly an expansion or collapse, in either is repeated in the
 * other.
 */
public final class TreeSelectionSync implements TreeSelectionListener, TreeExpansionListener {

	private final JTree first;
	private final JTree second;
	private boolean updating;

	private TreeSelectionSync(JTree first, JTree second) {
		this.first = first;
		this.second = second;
	}

	public static void link(JTree first, JTree second, boolean selectionOnly) {
		TreeSelectionSync sync = new TreeSelectionSync(first, second);
		first.addTreeSelectionListener(sync);
		second.addTreeSelectionListener(sync);
		if (!selectionOnly) {
			first.addTreeExpansionListener(sync);
			second.addTreeExpansionListener(sync);
		}
	}

	private JTree other(Object source) {
		return source == first ? second : first;
	}

	public void valueChanged(TreeSelectionEvent e) {
		if (updating)
			return;
		updating = true;
		try {
			JTree tree = (JTree) e.getSource();
			int[] rows = tree.getSelectionRows();
			if (rows != null && rows.length > 0)
				other(tree).setSelectionRows(rows);
			else
				other(tree).clearSelection();
		} finally {
			updating = false;
		}
	}

	public void treeExpanded(TreeExpansionEvent e) {
		repeat(e, true);
	}

	public void treeCollapsed(TreeExpansionEvent e) {
		repeat(e, false);
	}

	private void repeat(TreeExpansionEvent e, boolean expanded) {
		if (updating)
			return;
		updating = true;
		try {
			JTree tree = (JTree) e.getSource();
			int row = tree.getRowForPath(e.getPath());
			if (row == -1 && e.getPath().getParentPath() == null)
				row = 0;
			if (row != -1) {
				if (expanded)
					other(tree).expandRow(row);
				else
					other(tree).collapseRow(row);
			}
		} finally {
			updating = false;
		}
	}
}
