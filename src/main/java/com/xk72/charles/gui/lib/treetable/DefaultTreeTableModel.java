package com.xk72.charles.gui.lib.treetable;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultTreeModel;

/**
 * A read-only tree table of DefaultTreeTableNodes, with the columns added by name; the first
 * column added is the tree column.
 */
public class DefaultTreeTableModel extends DefaultTreeModel implements TreeTableModel {

	private final List<String> columnNames = new ArrayList<String>();

	public DefaultTreeTableModel(DefaultTreeTableNode root) {
		super(root);
	}

	public void addColumn(String name) {
		columnNames.add(name);
	}

	@Override
	public int getColumnCount() {
		return columnNames.size();
	}

	@Override
	public String getColumnName(int column) {
		return columnNames.get(column);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return column == 0 ? TreeTableModel.class : Object.class;
	}

	/**
	 * The tree column's value is the node itself.
	 */
	@Override
	public Object getValueAt(Object node, int column) {
		return column == 0 ? node : ((DefaultTreeTableNode) node).getValue(column - 1);
	}

	@Override
	public boolean isCellEditable(Object node, int column) {
		return false;
	}

	@Override
	public void setValueAt(Object value, Object node, int column) {
		// read-only: no cell is editable
	}
}
