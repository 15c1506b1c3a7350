/*
 * Property change listener that repaints a table's header for every event it receives, whatever
 * property changed.
 */
package com.xk72.charles.gui.lib;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTable;

final class TableHeaderRepainter implements PropertyChangeListener {

	private JTable table;

	TableHeaderRepainter(JTable table) {
		this.table = table;
	}

	@Override
	public final void propertyChange(PropertyChangeEvent evt) {
		table.getTableHeader().repaint();
	}

}
