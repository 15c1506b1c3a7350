/*
 * Handles the Execute button. It commits the editor's edits and, only if the commit succeeds,
 * either releases a held breakpoint hit or sends the edited transaction again through a new
 * Repeater. A failed commit does nothing and leaves the user in the editor.
 */
package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.repeat.Repeater;
import com.xk72.charles.tools.breakpoints.BreakpointHit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExecuteActionListener implements ActionListener {
	
	private EditableTransactionFrame frame;
	
	ExecuteActionListener(EditableTransactionFrame frame) {
		this.frame = frame;
	}

	public final void actionPerformed(ActionEvent e) {
		EditableTransaction transaction = (EditableTransaction)frame.getValue();
		if (transaction != null) {
			if (frame.transactionViewer.commitEdits()) {
				// An exchange held at a breakpoint goes on with the edits rather than being sent anew.
				if (transaction instanceof BreakpointHit) {
					((BreakpointHit) transaction).release();
					// Returning here keeps a released breakpoint hit from also being repeated.
					return;
				}
				Repeater repeater = new Repeater(transaction.getTransaction());
				repeater.execute();
			}
		}
	}

}
