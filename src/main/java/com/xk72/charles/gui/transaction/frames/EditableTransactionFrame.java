/*
 * Shows an EditableTransaction in a request editor, with Cancel, Revert and Execute buttons
 * beneath it. Each button's listener reads the frame's current value. Model events still schedule
 * refreshes, except descendant changes, which this frame ignores. Closing first commits any
 * pending edits and keeps the frame open if they cannot be committed.
 */
package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.gui.lib.SwitchingMenu;
import com.xk72.charles.gui.session.navigation.Navigable;
import com.xk72.charles.gui.transaction.DefaultTransactionPanel;
import com.xk72.charles.gui.transaction.TransactionPanel;
import com.xk72.charles.gui.transaction.TransactionViewerFactories;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.ModelEvent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

public final class EditableTransactionFrame extends AbstractModelViewFrame {
	
	/**
	 * Package-visible so that ExecuteActionListener can commit edits through it.
	 */
	final TransactionPanel transactionViewer;
	
	private final JPanel panel;
	
	public EditableTransactionFrame(Navigable session) {
		super(session);
		List keywordFilters = TransactionViewerFactories.simpleRequestEditors();
		// The first request editor is used as the initial viewer. The list must
		// not be empty.
		transactionViewer = new DefaultTransactionPanel(keywordFilters, TransactionViewerFactories.requestBodyEditors(), (TransactionViewer)keywordFilters.get(0), true);
		panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(transactionViewer.getComponent(), BorderLayout.CENTER);
		JPanel buttonPanel = new JPanel();
		JButton cancelButton = new JButton("Cancel");
		JButton revertButton = new JButton("Revert");
		JButton executeButton = new JButton("Execute");
		buttonPanel.add(cancelButton);
		buttonPanel.add(revertButton);
		buttonPanel.add(executeButton);
		panel.add(buttonPanel, BorderLayout.SOUTH);
		cancelButton.addActionListener(new CancelActionListener(this));
		revertButton.addActionListener(new RevertActionListener(this));
		executeButton.addActionListener(new ExecuteActionListener(this));
		// Marks Execute as able to become a root pane's default button.
		executeButton.setDefaultCapable(true);
	}

	public final boolean accepts(Object value) {
		return value instanceof EditableTransaction;
	}

	protected final void addMenuItems(SwitchingMenu menu) {
		// No menu items
	}
	
	/**
	 * The panel is cleared before the wrapped transaction is shown, so nothing from the earlier
	 * one is left.
	 */
	protected final void display(Object value) {
		EditableTransaction transaction = (EditableTransaction)value;
		this.transactionViewer.clear();
		this.transactionViewer.display(transaction.getTransaction(), 1);
	}

	public final Component getComponent() {
		return panel;
	}

	public final void modelDescendantChanged(ModelEvent e) {
		// Descendant changes are ignored while editing
	}
	
	public final boolean canClose() {
		if (!super.canClose())
			return false;
		// A false result from commitEdits keeps the frame open.
		return transactionViewer.commitEdits();
	}
	
	public final void clear() {
		// Clearing the base value first drops the model listeners before the editor is emptied.
		super.clear();
		this.transactionViewer.clear();
	}
}
