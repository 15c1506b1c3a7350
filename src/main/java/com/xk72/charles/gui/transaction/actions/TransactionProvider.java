package com.xk72.charles.gui.transaction.actions;

/**
 * A TransactionHolder that follows what a frame shows.
 */
public interface TransactionProvider extends TransactionHolder {
}
