package com.xk72.charles.gui.lib;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * What a viewer shows: the main component, an optional row header beside it (line numbers) and an
 * optional component below it (a decode error). The static helpers size a table's columns; they
 * take model column indices and skip a column that is hidden.
 */
public class TableColumns {

	/**
	 * Content widths are measured over this many rows at most, so a long table stays cheap to lay
	 * out.
	 */
	private static final int MAX_MEASURED_ROWS = 500;

	/**
	 * A filled or weighted column never gets narrower than this, even when the others take the
	 * whole table width.
	 */
	private static final int MIN_FILL_WIDTH = 15;

	private final Component component;
	private final Component secondary;
	private final Component tertiary;

	public TableColumns(Component component) {
		this(component, null, null);
	}

	public TableColumns(Component component, Component secondary) {
		this(component, secondary, null);
	}

	public TableColumns(Component component, Component secondary, Component tertiary) {
		this.component = component;
		this.secondary = secondary;
		this.tertiary = tertiary;
	}

	public Component getComponent() {
		return component;
	}

	public Component getSecondary() {
		return secondary;
	}

	public Component getTertiary() {
		return tertiary;
	}

	/**
	 * The column showing model column modelIndex, or null while it is hidden.
	 */
	public static TableColumn getColumn(JTable table, int modelIndex) {
		// Searches the visible columns only, so a hidden column is not found.
		TableColumnModel cm = table.getColumnModel();
		for (int i = 0; i < cm.getColumnCount(); i++) {
			if (cm.getColumn(i).getModelIndex() == modelIndex)
				return cm.getColumn(i);
		}
		return null;
	}

	/**
	 * The widest of the header and the cells, without padding.
	 */
	public static int getPreferredWidth(JTable table, int modelIndex) {
		TableColumn column = getColumn(table, modelIndex);
		// A hidden column measures 0.
		if (column == null)
			return 0;
		// Renderers and getValueAt take view indices, so the model index is converted.
		int viewIndex = table.convertColumnIndexToView(modelIndex);
		int width = 0;
		if (table.getTableHeader() != null) {
			TableCellRenderer r = column.getHeaderRenderer();
			// Row -1 tells the renderer it draws the header.
			width = measure(table, r != null ? r : table.getTableHeader().getDefaultRenderer(), column.getHeaderValue(), -1, viewIndex);
		}
		// Cells below row 500 do not count, even when they are wider.
		int rows = Math.min(table.getRowCount(), MAX_MEASURED_ROWS);
		for (int row = 0; row < rows; row++)
			width = Math.max(width, measure(table, table.getCellRenderer(row, viewIndex), table.getValueAt(row, viewIndex), row, viewIndex));
		return width;
	}

	private static int measure(JTable table, TableCellRenderer renderer, Object value, int row, int viewIndex) {
		// Measured as neither selected nor focused, so selection styling does not change the
		// width.
		return renderer.getTableCellRendererComponent(table, value, false, false, row, viewIndex).getPreferredSize().width;
	}

	/**
	 * Fixes the column at width pixels, so neither the layout nor the user changes it.
	 */
	public static void setColumnWidth(JTable table, int modelIndex, int width) {
		TableColumn column = getColumn(table, modelIndex);
		if (column != null) {
			// Min goes to 0 first because setMaxWidth never goes below the current min; from min
			// 100, setMaxWidth(50) alone would leave the max at 100.
			column.setMinWidth(0);
			column.setMaxWidth(width);
			column.setMinWidth(width);
			column.setPreferredWidth(width);
		}
	}

	public static void setWidth(JTable table, int modelIndex, int width) {
		TableColumn column = getColumn(table, modelIndex);
		if (column != null)
			column.setPreferredWidth(width);
	}

	public static void hideColumn(JTable table, int modelIndex) {
		// Width 0 both ways keeps the column in the model while it takes no space and cannot be
		// dragged open.
		setColumnWidth(table, modelIndex, 0);
	}

	/**
	 * Sizes the column to fit its header and the given sample value, plus padding.
	 */
	public static void sizeColumnToValue(JTable table, int modelIndex, int padding, Object value, boolean fixed) {
		TableColumn column = getColumn(table, modelIndex);
		if (column == null)
			return;
		int viewIndex = table.convertColumnIndexToView(modelIndex);
		// The sample is measured as a cell of row 0.
		int width = measure(table, table.getCellRenderer(0, viewIndex), value, 0, viewIndex);
		if (table.getTableHeader() != null) {
			TableCellRenderer r = column.getHeaderRenderer();
			width = Math.max(width, measure(table, r != null ? r : table.getTableHeader().getDefaultRenderer(), column.getHeaderValue(), -1, viewIndex));
		}
		if (fixed)
			setColumnWidth(table, modelIndex, width + padding);
		else
			column.setPreferredWidth(width + padding);
	}

	/**
	 * Sizes the column to its content plus padding.
	 */
	public static void packColumn(JTable table, int modelIndex, int padding) {
		TableColumn column = getColumn(table, modelIndex);
		if (column != null)
			column.setPreferredWidth(getPreferredWidth(table, modelIndex) + padding);
	}

	public static void packColumns(JTable table, int[] modelIndexes, int padding) {
		for (int modelIndex : modelIndexes)
			packColumn(table, modelIndex, padding);
	}

	/**
	 * Packs every column from the first one given up to, but not including, the last column,
	 * which is left to be filled.
	 */
	public static void packColumns(JTable table, int first, int padding) {
		// Stops before the last model column; e.g. 5 columns with first 1 packs columns 1, 2 and
		// 3.
		for (int i = first; i < table.getModel().getColumnCount() - 1; i++)
			packColumn(table, i, padding);
	}

	/**
	 * Fixes each column at its content width plus padding.
	 */
	public static void setFixedWidths(JTable table, int[] modelIndexes, int padding) {
		for (int modelIndex : modelIndexes) {
			// A hidden column is skipped rather than fixed at padding width.
			if (getColumn(table, modelIndex) != null)
				setColumnWidth(table, modelIndex, getPreferredWidth(table, modelIndex) + padding);
		}
	}

	/**
	 * Gives the column whatever width the other columns leave of the table.
	 */
	public static void fillColumn(JTable table, int modelIndex) {
		TableColumn column = getColumn(table, modelIndex);
		if (column == null)
			return;
		int others = 0;
		TableColumnModel cm = table.getColumnModel();
		for (int i = 0; i < cm.getColumnCount(); i++) {
			if (cm.getColumn(i) != column)
				others += cm.getColumn(i).getPreferredWidth();
		}
		// E.g. a table 600 wide whose other columns take 250 gives this column 350; if they take
		// 700, it gets 15.
		column.setPreferredWidth(Math.max(table.getWidth() - others, MIN_FILL_WIDTH));
	}

	/**
	 * Shares the width the other columns leave among the given columns by weight. A hidden column
	 * gets nothing and the others share its part.
	 */
	public static void distributeColumnWidths(JTable table, int[] modelIndexes, float[] weights) {
		TableColumnModel cm = table.getColumnModel();
		// Uses the current table width; before layout it is 0, and every listed column falls to
		// the minimum.
		int remaining = table.getWidth();
		for (int i = 0; i < cm.getColumnCount(); i++) {
			// Visible columns not in the list keep their preferred widths and are taken off first.
			if (indexOf(modelIndexes, cm.getColumn(i).getModelIndex()) == -1)
				remaining -= cm.getColumn(i).getPreferredWidth();
		}
		float total = 0;
		// weights[i] belongs to modelIndexes[i], so both arrays must be the same length.
		for (int i = 0; i < modelIndexes.length; i++) {
			// Only visible columns count toward the total, so a hidden column's share goes to the
			// rest.
			if (getColumn(table, modelIndexes[i]) != null)
				total += weights[i];
		}
		for (int i = 0; i < modelIndexes.length; i++) {
			TableColumn column = getColumn(table, modelIndexes[i]);
			if (column != null)
				column.setPreferredWidth(Math.max((int) (remaining * weights[i] / total), MIN_FILL_WIDTH));
		}
	}

	private static int indexOf(int[] values, int value) {
		for (int i = 0; i < values.length; i++) {
			if (values[i] == value)
				return i;
		}
		return -1;
	}

	/**
	 * The look shared by the viewer and editor tables: no grid and no gaps between cells (a tree
	 * column needs that), filling the scroll pane's height.
	 */
	public static void configure(JTable table) {
		table.setShowGrid(false);
		table.setIntercellSpacing(new Dimension(0, 0));
		table.setFillsViewportHeight(true);
		if (table.getTableHeader() != null)
			table.getTableHeader().setReorderingAllowed(false);
	}

	/**
	 * For name and value tables: the last column takes the width the user gives or takes from the
	 * others.
	 */
	public static void configureColumns(JTable table) {
		configure(table);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
	}

	/**
	 * Edits start on a keystroke with focus in the editor, and end when focus leaves the table.
	 */
	public static void configureEditing(JTable table) {
		table.setSurrendersFocusOnKeystroke(true);
		// JTable reads this client property; without it an edit stays open when focus moves
		// outside the table.
		table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
	}

	/**
	 * Commits the edit in progress in every table at or below the container.
	 */
	public static void stopEditing(Container container) {
		if (container instanceof JTable && ((JTable) container).isEditing())
			((JTable) container).getCellEditor().stopCellEditing();
		// Walks every container below, including tables nested in other tables' editors.
		for (Component child : container.getComponents()) {
			if (child instanceof Container)
				stopEditing((Container) child);
		}
	}
}
