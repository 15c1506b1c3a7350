package com.xk72.charles.tools;

import com.xk72.charles.gui.lib.AbstractRowsTableModel;

/**
 * The mappings: where each maps from and where to. The enabled column is added by the
 * HeaderClickable around it.
 */
class MapTool$MySettingsPanel$MapMappingTableModel extends AbstractRowsTableModel<MapTool$MapConfiguration$MapMapping> {

	MapTool$MySettingsPanel$MapMappingTableModel(MapTool$MySettingsPanel panel) {
	}

	@Override
	public MapTool$MapConfiguration$MapMapping newRow() {
		return new MapTool$MapConfiguration$MapMapping();
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int column) {
		return column == 0 ? "Map From" : "Map To";
	}

	@Override
	public Object getValueAt(int row, int column) {
		MapTool$MapConfiguration$MapMapping mapping = getRowAt(row);
		// Any column other than 0 is the destination; a missing location shows as an empty cell.
		Object location = column == 0 ? mapping.getSourceLocation() : mapping.getDestLocation();
		return location != null ? location.toString() : "";
	}

}
