package com.xk72.charles.gui.lib;

import javax.swing.table.TableColumnModel;

/**
 * Told when a table's column model has been replaced; the argument is the old column model.
 */
public interface ColumnModelChangeListener {

	/**
	 * The new column model is already installed when this is called.
	 */
	void columnModelChanged(TableColumnModel model);

}
