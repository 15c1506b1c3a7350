package com.xk72.charles.gui.lib;

import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.JTable;

final class AddRemoveTableHelper$6 extends AbstractAction
{
	final JTable val$table;

	AddRemoveTableHelper$6(String name, JTable table)
	{
		super(name);
		this.val$table = table;
	}

	@Override
	public final void actionPerformed(ActionEvent e)
	{
		int[] selRows = this.val$table.getSelectedRows();
		for (int i = 0; i < selRows.length; i++)
			selRows[i] = this.val$table.convertRowIndexToModel(selRows[i]);
		Arrays.sort(selRows);
		// Stays null while every row seen is removable. At the first non-removable row it copies
		// the earlier ones and filling continues from there. For example, {1,3,5} with 3 locked
		// gives {1,5}.
		int[] rowsToRemove = null;
		int rc = 0;
		for (int i = 0; i < selRows.length; i++)
		{
			if (((RowTableModel)this.val$table.getModel()).isRemovable(selRows[i])) {
				if (rowsToRemove != null)
					rowsToRemove[(rc++)] = selRows[i];
			}
			else if (rowsToRemove == null) {
				rowsToRemove = new int[selRows.length - 1];
				System.arraycopy(selRows, 0, rowsToRemove, 0, i);
				rc = i;
			}
		}
		if (rowsToRemove == null)
			rowsToRemove = selRows;
		else if (rc < rowsToRemove.length) {
			int[] tmp = new int[rc];
			System.arraycopy(rowsToRemove, 0, tmp, 0, rc);
			rowsToRemove = tmp;
		}

		if (rowsToRemove.length > 0) {
			((RowTableModel)this.val$table.getModel()).removeRows(selRows, rowsToRemove);

			// Selects the row now at the first removed index, or the last row if that index is
			// past the end.
			int where = rowsToRemove[0];
			if (where >= this.val$table.getRowCount()) {
				if (this.val$table.getRowCount() > 0)
					this.val$table.changeSelection(this.val$table.getRowCount() - 1, 0, false, false);
			}
			else
				this.val$table.changeSelection(where, 0, false, false);
		}
	}
}
