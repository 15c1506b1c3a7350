package com.xk72.charles.gui.lib;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

/**
 * A double click on a cell of one column shows the cell's whole value in a small dialog, for
 * values too long for the column.
 */
public class ColumnMouseListener extends MouseAdapter {

	private final int modelColumn;

	public ColumnMouseListener(int modelColumn) {
		this.modelColumn = modelColumn;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Other click counts and sources are ignored.
		if (e.getClickCount() == 2 && e.getSource() instanceof JTable) {
			JTable table = (JTable) e.getSource();
			int row = table.rowAtPoint(e.getPoint());
			int column = table.columnAtPoint(e.getPoint());
			// Compared by model index, so the column is found after the user reorders it; -1 means
			// the point is outside the rows or columns.
			if (row != -1 && column != -1 && table.convertColumnIndexToModel(column) == modelColumn)
				showValue(table.getValueAt(row, column), e.getPoint(), table);
		}
	}

	/**
	 * Opens the dialog over point, which is relative to the component. A null value shows as
	 * empty.
	 */
	public static void showValue(Object value, Point point, Component component) {
		JTextArea textArea = new JTextArea(value != null ? value.toString() : "");
		textArea.setEditable(false);
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		FontUtils.applyFont(textArea);
		// Caret at the start, so the dialog opens at the top of the text.
		textArea.setCaretPosition(0);
		JScrollPane scrollPane = new JScrollPane(textArea);
		Dimension size = textArea.getPreferredSize();
		// The text's size is clamped to 300 to 600 wide and 60 to 400 high, e.g. 1200 by 20 gives
		// 600 by 60.
		scrollPane.setPreferredSize(new Dimension(Math.min(Math.max(size.width, 300), 600), Math.min(Math.max(size.height, 60), 400)));
		AddRemoveTableHelper.showDialogAt(scrollPane, component, point);
	}
}
