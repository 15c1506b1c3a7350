/*
 * Handles the Revert button. It replaces the edited transaction with a clone of its source, then
 * calls refresh so the editor redraws from that clone.
 */
package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.Transaction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RevertActionListener implements ActionListener {
	
	private EditableTransactionFrame frame;
	
	RevertActionListener(EditableTransactionFrame frame) {
		this.frame = frame;
	}

	public final void actionPerformed(ActionEvent e) {
		EditableTransaction transaction = (EditableTransaction)frame.getValue();
		if (transaction != null) {
			transaction.setTransaction((Transaction)transaction.getSource().clone());
			frame.refresh();
		}
	}
	
}
