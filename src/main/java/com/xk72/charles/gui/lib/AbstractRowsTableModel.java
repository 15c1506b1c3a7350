/*
 * Table model backed by a list of row objects. Each change to the rows marks the model dirty and
 * then fires the matching Swing table event so views refresh. Subclasses supply the columns and
 * newRow. The list given to the constructor or to setRows is kept by reference, so changes made to
 * it from outside set no dirty flag and fire no event.
 */
package com.xk72.charles.gui.lib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public abstract class AbstractRowsTableModel<T> extends AbstractTableModel implements RowTableModel<T>, DirtyTrackable {

	protected List<T> rows;
	protected boolean dirty;

	public AbstractRowsTableModel() {
		this(new ArrayList<T>());
	}

	public AbstractRowsTableModel(List<T> rows) {
		this.rows = rows;
	}

	@Override
	public final int getRowCount() {
		return rows.size();
	}

	@Override
	public abstract T newRow();

	@Override
	public final int addRow(T newRow) {
		rows.add(newRow);
		setDirty();
		// add appends, so the new row's index is size - 1.
		fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
		return rows.size() - 1;
	}

	@Override
	public boolean isRemovable(int row) {
		return true;
	}

	@Override
	public final void removeRows(int[] selRows, int[] rowsToRemove) {
		// Sorts the caller's array in place and removes from the highest index down, so lower
		// indexes stay valid. For {3, 1}, the sort gives {1, 3}, row 3 is deleted first, then row
		// 1. Indexes outside the list are skipped.
		Arrays.sort(rowsToRemove);
		for (int i = rowsToRemove.length - 1; i >= 0; i--) {
			int r = rowsToRemove[i];
			if (r >= 0 && r < rows.size()) {
				rows.remove(r);
				setDirty();
				fireTableRowsDeleted(r, r);
			}
		}
	}

	public final void removeRow(int row) {
		// There is no bounds check, so an out-of-range row throws IndexOutOfBoundsException from
		// List.remove.
		rows.remove(row);
		setDirty();
		fireTableRowsDeleted(row, row);
	}

	@Override
	public final List<T> getRows() {
		return rows;
	}

	@Override
	public final void setRows(List<T> rows) {
		this.rows = rows;
		setDirty();
		fireTableDataChanged();
	}

	@Override
	public final T getRowAt(int rowIndex) {
		// Indexes at or past the end return null instead of throwing.
		if (rowIndex < rows.size()) {
			return rows.get(rowIndex);
		}
		else {
			return null;
		}
	}

	@Override
	public void setRowAt(int rowIndex, T row) {
		if (rowIndex < rows.size()) {
			rows.set(rowIndex, row);
			setDirty();
			fireTableRowsUpdated(rowIndex, rowIndex);
		}
	}

	@Override
	public int[] moveRows(int[] selRows, int offset) {
		// Sorts selRows in place and overwrites its entries with the new positions. Upward moves
		// go from the top row, clamped at 0. Downward moves go from the bottom row, clamped at the
		// last index. Once a row cannot move, the rows behind it stop too. For {0, 2} with offset
		// -1, row 0 cannot move, so the loop breaks and row 2 stays where it is.
		Arrays.sort(selRows);
		if (offset < 0) {
			for (int r = 0; r < selRows.length; r++) {
				int src = selRows[r];
				int limit = Math.max(src + offset, 0);
				if (limit != src) {
					rows.add(limit, rows.remove(src));
					selRows[r] = limit;
				}
				else {
					break;
				}
			}
		}
		else {
			for (int r = selRows.length - 1; r >= 0; r--) {
				int src = selRows[r];
				int limit = Math.min(src + offset, rows.size() - 1);
				if (limit != src) {
					rows.add(limit, rows.remove(src));
					selRows[r] = limit;
				}
				else {
					break;
				}
			}
		}
		// The model is marked dirty and fully refreshed even when no row moved.
		setDirty();
		fireTableDataChanged();
		return selRows;
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	@Override
	public void setDirty() {
		setDirty(true);
	}

}
