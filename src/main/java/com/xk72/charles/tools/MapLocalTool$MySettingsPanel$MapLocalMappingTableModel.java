package com.xk72.charles.tools;

import com.xk72.charles.gui.lib.AbstractRowsTableModel;

/**
 * The local mappings: whether each is on, the location and the local path.
 */
class MapLocalTool$MySettingsPanel$MapLocalMappingTableModel extends AbstractRowsTableModel<MapLocalTool$MapLocalConfiguration$MapLocalMapping> {

	@Override
	public MapLocalTool$MapLocalConfiguration$MapLocalMapping newRow() {
		return new MapLocalTool$MapLocalConfiguration$MapLocalMapping();
	}

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnName(int column) {
		switch (column) {
			case 0: return "";
			case 1: return "Map From";
			default: return "Local Path";
		}
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return column == 0 ? Boolean.class : String.class;
	}

	@Override
	public Object getValueAt(int row, int column) {
		MapLocalTool$MapLocalConfiguration$MapLocalMapping mapping = getRowAt(row);
		switch (column) {
			case 0: return mapping.isEnabled();
			case 1: return mapping.getSourceLocation() != null ? mapping.getSourceLocation().toString() : "";
			default: return mapping.getDest() != null ? mapping.getDest() : "";
		}
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return column == 0;
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		getRowAt(row).setEnabled(Boolean.TRUE.equals(value));
		setDirty();
		fireTableRowsUpdated(row, row);
	}

}
