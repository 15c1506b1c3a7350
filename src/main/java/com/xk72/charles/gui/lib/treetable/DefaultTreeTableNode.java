package com.xk72.charles.gui.lib.treetable;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node with a name, shown in the tree column, and values for the columns after it.
 */
public class DefaultTreeTableNode extends DefaultMutableTreeNode {

	private Object[] values;

	public DefaultTreeTableNode(Object name) {
		this(name, new Object[0]);
	}

	public DefaultTreeTableNode(Object name, Object value) {
		this(name, new Object[]{value});
	}

	public DefaultTreeTableNode(Object name, Object[] values) {
		super(name);
		this.values = values;
	}

	/**
	 * The value in the column after the tree column plus index; null past the values given.
	 */
	public Object getValue(int index) {
		return index < values.length ? values[index] : null;
	}

	/**
	 * Sets the value of the first column after the tree column.
	 */
	public void setValue(Object value) {
		if (values.length == 0)
			values = new Object[1];
		values[0] = value;
	}

	public boolean isEmpty() {
		return getChildCount() == 0;
	}
}
