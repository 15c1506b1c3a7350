/*
 * Table cell renderer that adds a tree-style icon chosen by IconManager for Transaction values,
 * and falls back to the generic icon when IconManager returns null.
 */
package com.xk72.charles.gui.transaction.lib;

import com.xk72.charles.gui.IconManager;
import com.xk72.charles.gui.lib.IconUtils;
import com.xk72.charles.model.Transaction;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class TransactionTableCellRenderer extends DefaultTableCellRenderer
{

	public TransactionTableCellRenderer()
	{
		super();
	}

	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column)
	{
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// A renderer component is reused for every cell, so the icon is cleared for other values;
		// otherwise the previous cell's icon would remain.
		if (value instanceof Transaction)
		{
			Transaction transaction = (Transaction)value;
			String icon = IconManager.getTransactionIcon(transaction);
			if (icon != null)
			{
				setIcon(IconUtils.getIcon(icon, "tree"));
			}
			else
			{
				setIcon(IconUtils.getIcon("generic", "tree"));
			}
		}
		else
		{
			setIcon(null);
		}
		return this;
	}
}
