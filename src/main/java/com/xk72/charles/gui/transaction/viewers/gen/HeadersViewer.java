/*
 * Shows a side's header fields in a read-only two-column table, with the HTTP request or status
 * line, when present, as a first row with an empty value. matches needs only that the side has
 * headers.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.lib.ColumnMouseListener;
import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.transaction.viewers.lib.AbstractTransactionViewer;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;
import com.xk72.proxy.http.HttpFields;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The headers of a side as a table: the request or status line first, then one row a field.
 */
public final class HeadersViewer extends AbstractTransactionViewer {

	@Override
	public String getName() {
		return "Headers";
	}

	@Override
	public int getPriority() {
		return 10;
	}

	@Override
	public boolean matches(Transaction t, int side) {
		return getHeaders(t, side) != null;
	}

	@Override
	protected TableColumns createView(Transaction t, int side) {
		Fields headers = getHeaders(t, side);
		DefaultTableModel model = new DefaultTableModel(new Object[]{"Name", "Value"}, 0) {
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		// Only HttpFields carry a first line; other Fields show just their fields.
		if (headers instanceof HttpFields && ((HttpFields) headers).getFirstLine() != null)
			model.addRow(new Object[]{((HttpFields) headers).getFirstLine(), null});
		// One row per field index in stored order, so a repeated header name appears as separate
		// rows.
		for (int i = 0; i < headers.getFieldCount(); i++)
			model.addRow(new Object[]{headers.getFieldName(i), headers.getFieldValue(i)});
		JTable table = new JTable(model) {
			@Override
			public void doLayout() {
				// The name column is packed and the value column takes the remaining width.
				TableColumns.packColumn(this, 0, 10);
				TableColumns.fillColumn(this, 1);
				super.doLayout();
			}
		};
		table.addMouseListener(new ColumnMouseListener(1));
		TableColumns.configure(table);
		return new TableColumns(table);
	}
}
