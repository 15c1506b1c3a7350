package com.xk72.charles.tools;

import com.xk72.charles.gui.lib.AbstractRowsTableModel;

/**
 * The mappings: whether each is on, where it maps from and where to.
 */
class MapTool$MySettingsPanel$MapMappingTableModel extends AbstractRowsTableModel<MapTool$MapConfiguration$MapMapping> {

	final MapTool$MySettingsPanel panel;

	MapTool$MySettingsPanel$MapMappingTableModel(MapTool$MySettingsPanel panel) {
		this.panel = panel;
	}

	@Override
	public MapTool$MapConfiguration$MapMapping newRow() {
		return new MapTool$MapConfiguration$MapMapping();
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
			default: return "Map To";
		}
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return column == 0 ? Boolean.class : String.class;
	}

	@Override
	public Object getValueAt(int row, int column) {
		MapTool$MapConfiguration$MapMapping mapping = getRowAt(row);
		switch (column) {
			case 0: return mapping.isEnabled();
			case 1: return mapping.getSourceLocation() != null ? mapping.getSourceLocation().toString() : "";
			default: return mapping.getDestLocation() != null ? mapping.getDestLocation().toString() : "";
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
