/*
 * Two-call contract: one takes a Refreshable, the other takes no arguments.
 */
package com.xk72.charles.gui.transaction.viewers;

public interface ViewerRegistry
{
	void register(Refreshable refreshable);

	void clearAll();
}
