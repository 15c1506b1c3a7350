/*
 * Renders a transaction cell as its file name, keeping the icon and look from the base renderer.
 */
package com.xk72.charles.gui.transaction.lib;

import com.xk72.charles.model.Transaction;

import java.awt.Component;

import javax.swing.JTable;

public class TransactionFileNameTableCellRenderer extends TransactionTableCellRenderer
{

	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column)
	{
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (value instanceof Transaction)
		{
			Transaction transaction = (Transaction)value;
			String fileName = transaction.getFileName();

			// A null name shows "<unknown>" and an empty one "<default>"; a value that is not a
			// Transaction keeps the text set by the superclass.
			if (fileName == null)
			{
				fileName = "<unknown>";
			}
			else if (fileName.length() == 0)
			{
				fileName = "<default>";
			}

			setText(fileName);
		}
		return this;
	}

}
