/*
 * Single-method callback contract; ViewerRegistry.register accepts instances of it.
 */
package com.xk72.charles.gui.transaction.viewers;

public interface Refreshable
{
	void refresh();
}
