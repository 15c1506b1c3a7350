/*
 * Runnable that TableNavigator.selectItems queues with invokeLater to scroll its table until one
 * view row is visible.
 */
package com.xk72.charles.gui.navigator;

final class DeferredRowReveal
implements Runnable {
    private int row;
    private TableNavigator owner;

    DeferredRowReveal(TableNavigator tableNavigator, int row) {
        this.owner = tableNavigator;
        this.row = row;
    }

    @Override
    public final void run() {
        this.owner.table.scrollRowToVisible(this.row);
    }
}
