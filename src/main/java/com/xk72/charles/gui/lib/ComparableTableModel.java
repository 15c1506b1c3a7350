package com.xk72.charles.gui.lib;

import javax.swing.table.TableModel;

/**
 * A table model that gives TableSorter values to sort by in place of the values it shows.
 */
public interface ComparableTableModel extends TableModel {

	/**
	 * The value TableSorter compares; it may differ in type from getValueAt.
	 */
	Object getComparableValueAt(int row, int column);

	Class<?> getComparableColumnClass(int column);

}
