/*
 * Wraps a RowTableModel and adds a leading checkbox column bound to each row's enabled flag,
 * shifting each delegate column right by one. Column 0 and toggleAllEnabled cast rows to
 * Enableable, so rows must implement it. Row operations and listener registration pass straight to
 * the delegate. toggleAllEnabled switches all rows together: it disables them only when every row
 * is already enabled.
 */
package com.xk72.charles.gui.lib;

import com.xk72.charles.lib.Enableable;

import java.util.List;

import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

public final class HeaderClickable<T> implements RowTableModel<T> {

	private final RowTableModel<T> delegate;

	public HeaderClickable(RowTableModel<T> delegate) {
		this.delegate = delegate;
	}

	@Override
	public final void addTableModelListener(TableModelListener l) {
		delegate.addTableModelListener(l);
	}

	// !! assuming first column is boolean

	@Override
	public final Class<?> getColumnClass(int columnIndex) {
		if (columnIndex == 0) {
			return Boolean.class;
		}
		else {
			return delegate.getColumnClass(columnIndex - 1);
		}
	}

	@Override
	public final int getColumnCount() {
		return delegate.getColumnCount() + 1;
	}

	@Override
	public final String getColumnName(int columnIndex) {
		if (columnIndex == 0) {
			return "";
		}
		else {
			return delegate.getColumnName(columnIndex - 1);
		}
	}

	@Override
	public final Object getValueAt(int rowIndex, int columnIndex) {
		if (columnIndex == 0) {
			// A null row, such as one past the end of an AbstractRowsTableModel, shows as
			// unchecked.
			Enableable rw = (Enableable) getRowAt(rowIndex);
			if (rw != null) {
				if (rw.isEnabled()) {
					return Boolean.TRUE;
				}
				else {
					return Boolean.FALSE;
				}
			}
			else {
				return Boolean.FALSE;
			}
		}
		else {
			return delegate.getValueAt(rowIndex, columnIndex - 1);
		}
	}

	@Override
	public final boolean isCellEditable(int rowIndex, int columnIndex) {
		if (columnIndex == 0) {
			return true;
		}
		else {
			return delegate.isCellEditable(rowIndex, columnIndex - 1);
		}
	}

	@Override
	public final void removeTableModelListener(TableModelListener l) {
		delegate.removeTableModelListener(l);
	}

	@Override
	public final void setValueAt(Object value, int rowIndex, int columnIndex) {
		if (columnIndex == 0) {
			Enableable er = (Enableable) getRowAt(rowIndex);
			if (er != null) {
				er.setEnabled(((Boolean) value).booleanValue());
				// Ticking the box marks the delegate dirty but fires no table event here.
				if (delegate instanceof DirtyTrackable) {
					((DirtyTrackable) delegate).setDirty();
				}
			}
		}
		else {
			// The column index is shifted back by one to reach the delegate's own column.
			delegate.setValueAt(value, rowIndex, columnIndex - 1);
		}
	}

	@Override
	public final int getRowCount() {
		return delegate.getRowCount();
	}

	@Override
	public final int addRow(T d) {
		return delegate.addRow(d);
	}

	@Override
	public final T getRowAt(int rowIndex) {
		return delegate.getRowAt(rowIndex);
	}

	@Override
	public final List<T> getRows() {
		return delegate.getRows();
	}

	@Override
	public final void setRows(List<T> rows) {
		delegate.setRows(rows);
	}

	@Override
	public final int[] moveRows(int[] rows, int dir) {
		return delegate.moveRows(rows, dir);
	}

	@Override
	public final T newRow() {
		return delegate.newRow();
	}

	@Override
	public final boolean isRemovable(int row) {
		return delegate.isRemovable(row);
	}

	@Override
	public final void removeRows(int[] selRows, int[] rowsToRemove) {
		delegate.removeRows(selRows, rowsToRemove);
	}

	@Override
	public final void setRowAt(int rowIndex, T row) {
		delegate.setRowAt(rowIndex, row);
	}

	/**
	 * If every row is enabled, all rows are disabled; otherwise all are enabled. For flags {true,
	 * false, true}, the scan finds false, add becomes false, and each row is set to true. An empty
	 * table changes nothing.
	 */
	public final void toggleAllEnabled() {
		int rc = getRowCount();
		boolean add = true;
		for (int r = 0; r < rc; r++) {
			Enableable er = (Enableable) getRowAt(r);
			if (!er.isEnabled()) {
				add = false;
				break;
			}
		}
		for (int r = 0; r < rc; r++) {
			Enableable er = (Enableable) getRowAt(r);
			er.setEnabled(!add);
		}
		// Only an AbstractTableModel delegate gets a refresh event, and the dirty flag is not set
		// here.
		if (delegate instanceof AbstractTableModel) {
			((AbstractTableModel) delegate).fireTableDataChanged();
		}
	}

}
