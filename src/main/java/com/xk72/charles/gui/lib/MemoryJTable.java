package com.xk72.charles.gui.lib;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * A table that remembers which columns the user shows, under its key in the user interface
 * settings; the columns are chosen from a popup on the header. Its columns are laid out by
 * layoutColumns before every layout.
 */
public class MemoryJTable extends JTable {

	/**
	 * Per model column, true for a column sized by the table rather than by the user. May be
	 * null.
	 */
	final boolean[] columnStates;
	private final String key;
	/**
	 * Every column made from the model, shown or not, in model order.
	 */
	private final List<TableColumn> allColumns;
	private final ColumnModelChangeListener columnModelListener;
	private boolean layingOut;

	public MemoryJTable(String key) {
		this(null, null, null, key);
	}

	public MemoryJTable(TableModel model, String key) {
		this(model, null, null, key);
	}

	public MemoryJTable(TableModel model, boolean[] columnStates, RowSorter<? extends TableModel> sorter, String key) {
		// set before super, whose setModel already builds the columns
		this.columnStates = columnStates;
		this.key = key;
		this.allColumns = new ArrayList<TableColumn>();
		// super calls setModel, which runs createDefaultColumnsFromModel, which needs key and
		// allColumns already set.
		super(model);
		columnModelListener = new FormUtils(this);
		if (sorter != null)
			setRowSorter(sorter);
		// Both press and release, since the popup trigger comes on press on some platforms and on
		// release on others.
		getTableHeader().addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				showColumnsPopup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				showColumnsPopup(e);
			}
		});
	}

	@Override
	public void createDefaultColumnsFromModel() {
		super.createDefaultColumnsFromModel();
		TableColumnModel cm = getColumnModel();
		// Every model column is made, then all are removed and only the chosen ones added back.
		allColumns.clear();
		allColumns.addAll(Collections.list(cm.getColumns()));
		for (TableColumn column : allColumns)
			cm.removeColumn(column);
		List<TableColumn> ordered = new ArrayList<TableColumn>(allColumns);
		final int[] positions = getModel() instanceof ColumnInfoTableModel ? ((ColumnInfoTableModel) getModel()).getInitialPositions() : null;
		if (positions != null) {
			// By initial position; -1 or an index past the array goes last, in model order since
			// the sort is stable. E.g. positions {1, 0, -1} gives model columns 1, 0, 2.
			ordered.sort(Comparator.comparingInt(column -> column.getModelIndex() < positions.length && positions[column.getModelIndex()] >= 0
					? positions[column.getModelIndex()] : Integer.MAX_VALUE));
		}
		for (TableColumn column : ordered) {
			int m = column.getModelIndex();
			// A saved choice under "key.m" wins; otherwise a column is shown unless its initial
			// position is -1 or missing, and every column when there are no positions.
			if (getConfiguration().getBooleanProperty(key + "." + m, positions == null || (m < positions.length && positions[m] >= 0)))
				cm.addColumn(column);
		}
		restoreColumnStates(columnStates);
	}

	/**
	 * Columns the table sizes can't be resized by the user.
	 */
	public void restoreColumnStates(boolean[] states) {
		// Null leaves each column's resizability as it was.
		if (states == null)
			return;
		TableColumnModel cm = getColumnModel();
		for (int i = 0; i < cm.getColumnCount(); i++) {
			TableColumn column = cm.getColumn(i);
			// Columns past the array keep their resizability.
			if (column.getModelIndex() < states.length)
				column.setResizable(!states[column.getModelIndex()]);
		}
	}

	@Override
	public void setColumnModel(TableColumnModel columnModel) {
		// Taken before super replaces it, to hand the old model to the listener.
		TableColumnModel old = getColumnModel();
		super.setColumnModel(columnModel);
		// null while the JTable constructor installs the first column model
		if (columnModelListener != null)
			columnModelListener.columnModelChanged(old);
	}

	/**
	 * True while the rows are shown in an order the user picked rather than the model's.
	 */
	public boolean isSorted() {
		// A sorter with no sort keys still shows the model's order.
		return getRowSorter() != null && !getRowSorter().getSortKeys().isEmpty();
	}

	public void scrollRowToVisible(int row) {
		scrollRectToVisible(getCellRect(row, 0, true));
	}

	public boolean isColumnVisible(int modelIndex) {
		// Looked up among the shown columns by model index.
		return TableColumns.getColumn(this, modelIndex) != null;
	}

	/**
	 * Shows or hides a model column and remembers the choice.
	 */
	public void setColumnVisible(int modelIndex, boolean visible) {
		// No change when already in that state; an index past the model's columns is ignored.
		if (visible == isColumnVisible(modelIndex) || modelIndex >= allColumns.size())
			return;
		TableColumn column = allColumns.get(modelIndex);
		if (visible) {
			getColumnModel().addColumn(column);
			// The column is added at the end of the view, hence count - 1 as its view index.
			column.setPreferredWidth(getDefaultWidth(getColumnModel().getColumnCount() - 1));
			restoreColumnStates(columnStates);
		} else {
			getColumnModel().removeColumn(column);
		}
		getConfiguration().setBooleanProperty(key + "." + modelIndex, visible);
	}

	private void showColumnsPopup(MouseEvent e) {
		// Without a key the choice can't be stored, so no popup is shown.
		if (!e.isPopupTrigger() || key == null)
			return;
		JPopupMenu popup = new JPopupMenu();
		TableModel model = getModel();
		for (int i = 0; i < model.getColumnCount(); i++) {
			final int modelIndex = i;
			String name = model instanceof ColumnInfoTableModel ? ((ColumnInfoTableModel) model).getColumnFullName(i) : model.getColumnName(i);
			JCheckBoxMenuItem item = new JCheckBoxMenuItem(new AbstractAction(name) {
				public void actionPerformed(ActionEvent event) {
					// Toggles from the table's current state, not from the item's checked state.
					setColumnVisible(modelIndex, !isColumnVisible(modelIndex));
				}
			});
			item.setSelected(isColumnVisible(i));
			popup.add(item);
		}
		popup.show(e.getComponent(), e.getX(), e.getY());
	}

	private static UserInterfaceConfiguration getConfiguration() {
		return CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration();
	}

	/**
	 * layoutColumns runs once per layout, even when it calls doLayout itself.
	 */
	@Override
	public void doLayout() {
		// layoutColumns sets widths, which can lead back here; the flag stops the recursion while
		// super.doLayout still runs every time.
		if (!layingOut) {
			layingOut = true;
			try {
				layoutColumns();
			} finally {
				layingOut = false;
			}
		}
		super.doLayout();
	}

	/**
	 * Fixes each column the table sizes at its default width.
	 */
	protected void layoutColumns() {
		if (columnStates == null)
			return;
		for (int i = 0; i < getColumnCount(); i++) {
			// columnStates is indexed by model column, while the view may be reordered.
			int m = convertColumnIndexToModel(i);
			if (m < columnStates.length && columnStates[m])
				TableColumns.setColumnWidth(this, m, getDefaultWidth(i));
		}
	}

	/**
	 * The width given to a view column when it is shown or sized by the table: its content and
	 * header plus a margin.
	 */
	protected int getDefaultWidth(int column) {
		// E.g. a preferred width of 80 gives 90.
		return TableColumns.getPreferredWidth(this, convertColumnIndexToModel(column)) + 10;
	}
}
