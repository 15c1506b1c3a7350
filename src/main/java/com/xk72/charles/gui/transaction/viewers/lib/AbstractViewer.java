package com.xk72.charles.gui.transaction.viewers.lib;

/**
 * Base of the form viewers: getTitle, isApplicable and createViewer, placed among the tabs by
 * getDefaultColumn.
 */
public abstract class AbstractViewer extends AbstractTransactionViewer {

    @Override
    public int getPosition() {
        // The position is the default column, so getPriority gives 0 unless getDefaultColumn is
        // overridden.
        return getDefaultColumn();
    }

    /**
     * The viewer's place among the tabs (see getPriority).
     */
    public int getDefaultColumn() {
        return 0;
    }
}
