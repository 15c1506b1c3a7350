/*
 * Builds a two-column tree table over a small node tree with a hidden root, then checks that rows,
 * cell values and the selected row follow the tree as the group expands and collapses.
 */
package com.xk72.charles.gui.lib.treetable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class JTreeTableTest {

	@Test
	void rowsFollowTheTreeAsItExpandsAndKeepTheSelection() {
		DefaultTreeTableNode root = new DefaultTreeTableNode("Root");
		DefaultTreeTableNode group = new DefaultTreeTableNode("Group", "2 items");
		group.add(new DefaultTreeTableNode("a", "1"));
		// Given as a one-element array, yet the element still shows in column 1, as row 2 checks.
		group.add(new DefaultTreeTableNode("b", new String[]{"2"}));
		root.add(group);
		DefaultTreeTableNode leaf = new DefaultTreeTableNode("c", "3");
		root.add(leaf);
		DefaultTreeTableModel model = new DefaultTreeTableModel(root);
		model.addColumn("Name");
		model.addColumn("Value");
		JTreeTable table = new JTreeTable(model);
		table.getTree().setRootVisible(false);

		// Root hidden and group collapsed, so the rows are the group and leaf "c".
		assertEquals(2, table.getRowCount());
		assertEquals(TreeTableModel.class, table.getColumnClass(0));
		assertEquals("3", table.getValueAt(1, 1));
		table.setRowSelectionInterval(1, 1);
		assertEquals(leaf, table.getTree().getSelectionPath().getLastPathComponent());

		table.getTree().expandRow(0);
		assertEquals(4, table.getRowCount());
		assertEquals("b", table.getValueAt(2, 0).toString());
		assertEquals("2", table.getValueAt(2, 1));
		// Expanding adds "a" and "b" above the leaf, moving its selection from row 1 to row 3.
		assertEquals(3, table.getSelectedRow());

		table.getTree().collapseRow(0);
		assertEquals(2, table.getRowCount());
		assertEquals(1, table.getSelectedRow());
		// A row past the end yields null rather than an exception.
		assertNull(table.getValueAt(5, 0));
	}
}
