/*
 * On a double click over a row of the given table, it fetches that row's Transaction from the
 * table model and passes it to the Navigable's select().
 */
package com.xk72.charles.gui.transaction.lib;

import com.xk72.charles.gui.session.navigation.Navigable;
import com.xk72.charles.model.Transaction;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

public final class TransactionDoubleClickListener extends MouseAdapter
{

	private final JTable table;
	private final Navigable sessionSelector;

	public TransactionDoubleClickListener(final JTable table, final Navigable sessionSelector)
	{
		super();
		this.table = table;
		this.sessionSelector = sessionSelector;
	}

	public final void mouseClicked(final MouseEvent e)
	{
		// Only a click count of exactly 2 acts, so a triple click does nothing.
		if (e.getClickCount() == 2)
		{
			int row = table.rowAtPoint(e.getPoint());
			// rowAtPoint gives -1 for a point below the last row, so a click on empty space is
			// ignored.
			if (row != -1)
			{
				// column -1 yields the row's transaction
				Transaction transaction = (Transaction)table.getModel().getValueAt(row, -1);
				if (transaction != null)
				{
					sessionSelector.select(transaction);
				}
			}
		}
	}
	
}
