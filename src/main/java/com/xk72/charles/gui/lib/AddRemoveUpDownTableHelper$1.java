package com.xk72.charles.gui.lib;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;

final class AddRemoveUpDownTableHelper$1 extends AbstractAction
{
	final JTable val$table;

	AddRemoveUpDownTableHelper$1(JTable table)
	{
		this.val$table = table;
	}

	@Override
	public final void actionPerformed(ActionEvent e)
	{
		int[] rows = this.val$table.getSelectedRows();
		// Moves the selection up one and reselects the rows at the indices the model returns.
		int[] rows2 = ((RowTableModel)this.val$table.getModel()).moveRows(rows, -1);
		this.val$table.getSelectionModel().clearSelection();
		for (int r : rows2)
			this.val$table.getSelectionModel().addSelectionInterval(r, r);
	}
}
