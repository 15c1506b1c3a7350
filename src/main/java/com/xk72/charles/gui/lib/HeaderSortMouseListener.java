package com.xk72.charles.gui.lib;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

/**
 * A click on a column header sorts by that column, descending when Shift is held.
 */
final class HeaderSortMouseListener extends MouseAdapter {
	private final JTable tableView;
	private final TableSorter sorter;

	HeaderSortMouseListener(TableSorter owner, JTable tableView, TableSorter sorter) {
		this.tableView = tableView;
		this.sorter = sorter;
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
		// The x position gives a view column, converted to the model so sorting follows reordered
		// columns.
		int viewColumn = tableView.getColumnModel().getColumnIndexAtX(e.getX());
		int column = tableView.convertColumnIndexToModel(viewColumn);
		// Only single clicks sort; -1 is a click beside every column. Shift passes false, for
		// descending.
		if (e.getClickCount() == 1 && column != -1)
			sorter.sortByColumn(column, !e.isShiftDown());
	}
}
