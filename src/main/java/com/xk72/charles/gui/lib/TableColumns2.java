package com.xk72.charles.gui.lib;

import javax.swing.JTable;

/**
 * Sizes the columns of a helper's table; called on every layout of that table.
 */
public interface TableColumns2 {

	/**
	 * Runs on every layout, so it should be cheap and give the same widths each time.
	 */
	void configure(JTable table);

}
