/*
 * Gives the view-as-type menus the transaction the frame currently shows. The field is read on
 * each call, not fixed when the menu is made.
 */
package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.gui.transaction.actions.TransactionProvider;
import com.xk72.charles.model.Transaction;

final class TransactionSource implements TransactionProvider {
	
	private TransactionViewFrame frame;
	
	TransactionSource(TransactionViewFrame frame) {
		this.frame = frame;
	}
	
	public final Transaction getTransaction() {
		return frame.transaction;
	}
	
}
