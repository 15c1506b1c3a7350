package com.xk72.charles.gui.lib;

/**
 * Receives the value of a row edited on its own, outside a table.
 */
public interface RowEditCallback<T> {

	/**
	 * Called with the row's value as edited.
	 */
	void accept(T value);

}
