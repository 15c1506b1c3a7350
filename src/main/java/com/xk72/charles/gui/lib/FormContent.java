package com.xk72.charles.gui.lib;

/**
 * Edits the rows of a table helper, for example in a dialog; the result goes back into the model.
 */
public interface FormContent<T> {

	/**
	 * The row is already in the model; newRow handles one that is not.
	 */
	void editRow(int row, RowTableModel<T> model);

	/**
	 * The row is not in the model yet; it is added once the edit is accepted.
	 */
	void newRow(T row, RowTableModel<T> model);

}
