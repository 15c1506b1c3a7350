/*
 * Handles the Cancel button in the edit frame. It removes the edited copy from the model, empties
 * the frame and selects the transaction the copy was made from. The source is read first so that
 * the selection can return to it after the removal.
 */
package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.Transaction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelActionListener implements ActionListener {
	
	private EditableTransactionFrame frame;
	
	CancelActionListener(EditableTransactionFrame frame) {
		this.frame = frame;
	}

	public final void actionPerformed(ActionEvent e) {
		EditableTransaction transaction = (EditableTransaction)frame.getValue();
		if (transaction != null) {
			Transaction source = transaction.getSource();
			transaction.remove();
			frame.clear();
			frame.session.select(source);
		}
	}
	
}
