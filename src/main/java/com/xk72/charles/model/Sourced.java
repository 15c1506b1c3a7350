/*
 * Declares one method, getSource, through which implementing objects return a Transaction.
 */
package com.xk72.charles.model;

public interface Sourced {
	Transaction getSource();
}
