package com.xk72.charles.model;

/**
 * Chooses the transactions a view shows.
 */
public interface TransactionFilter {

	/**
	 * True to show the transaction, false to hide it.
	 */
	boolean accept(Transaction transaction);

}
