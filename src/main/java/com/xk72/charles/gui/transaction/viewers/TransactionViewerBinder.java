package com.xk72.charles.gui.transaction.viewers;

import com.xk72.charles.model.Transaction;

/**
 * Adds to TransactionViewer two entry points that take a Transaction, one for each side.
 */
public interface TransactionViewerBinder
	extends TransactionViewer
{
	void showRequest(Transaction transaction);
	
	void showResponse(Transaction transaction);
}
