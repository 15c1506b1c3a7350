/*
 * Shows the cookies of a request side's Cookie header as a read-only two-column table of names and
 * values. matches limits the viewer to request sides that carry a Cookie field; createView parses
 * the headers with RequestCookie.parse, and subclasses can change the model and table set-up
 * through createModel and configureTable.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.lib.ColumnMouseListener;
import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.transaction.viewers.lib.AbstractTransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerUtils;
import com.xk72.charles.lib.cookies.RequestCookie;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * The cookies of the request's Cookie headers, one row a cookie.
 */
public class CookieViewer extends AbstractTransactionViewer {

	@Override
	public final String getName() {
		return "Cookies";
	}

	@Override
	public final int getPriority() {
		return 4;
	}

	@Override
	public boolean matches(Transaction t, int side) {
		Fields headers = getHeaders(t, side);
		// A response side never matches, whatever its headers hold.
		return ViewerUtils.isRequest(side) && headers != null && headers.getField("Cookie") != null;
	}

	protected TableModel createModel(List<RequestCookie> cookies) {
		DefaultTableModel model = new DefaultTableModel(new Object[]{"Name", "Value"}, 0) {
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		for (RequestCookie cookie : cookies)
			model.addRow(new Object[]{cookie.getName(), cookie.getValue()});
		return model;
	}

	protected void configureTable(JTable table) {
		table.addMouseListener(new ColumnMouseListener(1));
		TableColumns.configure(table);
	}

	@Override
	protected final TableColumns createView(Transaction t, int side) {
		// createModel runs before configureTable, so an override of configureTable sees the filled
		// model.
		JTable table = new JTable(createModel(RequestCookie.parse(getHeaders(t, side)))) {
			@Override
			public void doLayout() {
				// The name column is packed and the value column fills the rest before
				// super.doLayout uses the widths.
				TableColumns.packColumn(this, 0, 10);
				TableColumns.fillColumn(this, 1);
				super.doLayout();
			}
		};
		configureTable(table);
		return new TableColumns(table);
	}
}
