package com.xk72.charles.tools;

import com.xk72.charles.gui.lib.AbstractRowsTableModel;

/**
 * The local mappings: the location and the local path. The enabled column is added by the
 * HeaderClickable around it.
 */
class MapLocalTool$MySettingsPanel$MapLocalMappingTableModel extends AbstractRowsTableModel<MapLocalTool$MapLocalConfiguration$MapLocalMapping> {

	@Override
	public MapLocalTool$MapLocalConfiguration$MapLocalMapping newRow() {
		return new MapLocalTool$MapLocalConfiguration$MapLocalMapping();
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int column) {
		// Any column other than 0 is the local path.
		return column == 0 ? "Map From" : "Local Path";
	}

	@Override
	public Object getValueAt(int row, int column) {
		MapLocalTool$MapLocalConfiguration$MapLocalMapping mapping = getRowAt(row);
		Object value = column == 0 ? mapping.getSourceLocation() : mapping.getDest();
		// A mapping without a location or path shows an empty cell rather than "null".
		return value != null ? value.toString() : "";
	}

}
