package com.xk72.charles.gui.transaction.viewers.lib;

/**
 * Base of the general viewers: a subclass names itself (getName), says which sides it shows
 * (matches) and builds the view of one (createView).
 */
public abstract class AbstractTransactionViewer extends BaseViewer {
}
