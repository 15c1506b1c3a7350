/*
 * Two-column, fully editable Swing table model over the parameters of a URL-encoded form body.
 * Each row is one UrlEncodedParam, column 0 its name and column 1 its value. Edits are written
 * into the row objects through their setters.
 */
package com.xk72.charles.gui.transaction.editors.urlencoded;

import com.xk72.charles.gui.lib.AbstractRowsTableModel;
import com.xk72.charles.lib.UrlEncodedParam;
import com.xk72.charles.lib.UrlEncodedParams;

public class EditableURLEncodedParserTableModel extends AbstractRowsTableModel<UrlEncodedParam> {
	public EditableURLEncodedParserTableModel(final UrlEncodedParams parser) {
		// Rows come from parser.getParams(), so edits change the UrlEncodedParam objects the
		// parser returned.
		super(parser.getParams());
	}

	public int getColumnCount() {
		return 2;
	}

	public Class<?> getColumnClass(final int columnIndex) {
		return String.class;
	}

	public String getColumnName(final int column) {
		return column == 0 ? "Name" : "Value";
	}

	public Object getValueAt(final int rowIndex, final int columnIndex) {
		final UrlEncodedParam param = getRowAt(rowIndex);

		if (columnIndex == 0) {
			return param.getName();
		} else {
			return param.getValue();
		}
	}

	public boolean isCellEditable(final int rowIndex, final int columnIndex) {
		return true;
	}

	public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
		final UrlEncodedParam param = getRowAt(rowIndex);

		// A null row is ignored, and so is any column other than 0 or 1.
		if (param != null) {
			if (columnIndex == 0) {
				param.setName((String)aValue);
			} else if (columnIndex == 1) {
				param.setValue((String)aValue);
			}
		}
	}

	public UrlEncodedParam newRow() {
		return new UrlEncodedParam();
	}
}
