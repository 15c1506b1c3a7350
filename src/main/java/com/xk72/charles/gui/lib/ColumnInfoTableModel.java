package com.xk72.charles.gui.lib;

import javax.swing.table.TableModel;

/**
 * A table model that describes its columns for a MemoryJTable.
 */
public interface ColumnInfoTableModel extends TableModel {

	/**
	 * The name shown when choosing columns, where the header name is abbreviated.
	 */
	String getColumnFullName(int column);

	/**
	 * The starting position of each model column, -1 for a column hidden at first.
	 */
	int[] getInitialPositions();

}
