package com.xk72.charles.gui.lib;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

class AddRemoveTableHelper$1 extends JTable
{
	final RowTableModel val$tableModel;
	final TableColumns2 val$tableLayout;
	final AddRemoveTableHelper helper;

	AddRemoveTableHelper$1(AddRemoveTableHelper helper, TableModel model, RowTableModel tableModel, TableColumns2 tableLayout)
	{
		super(model);
		this.helper = helper;
		this.val$tableModel = tableModel;
		this.val$tableLayout = tableLayout;
	}

	@Override
	public void doLayout() {
		// keep the enabled checkbox column at a fixed width
		if ((this.val$tableModel instanceof HeaderClickable)) {
			// Column 0 is the checkbox column HeaderClickable adds. Capping the max width at
			// preferred plus 15 keeps it from stretching.
			int w = TableColumns.getPreferredWidth(this, 0) + 15;
			TableColumn tc = TableColumns.getColumn(this, 0);
			tc.setPreferredWidth(w);
			tc.setMaxWidth(w);
		}
		if (this.val$tableLayout != null)
			this.val$tableLayout.configure(this);
		// The custom layout is applied first, so super.doLayout uses the widths set here.
		super.doLayout();
	}
}
