/*
 * Edits a list of certificate holders as a two-column table, with an enabled checkbox and the
 * location text, built on AddRemoveTableHelper. The model works on a copy of the given list.
 * Locations change only through LocationFormPanel, whose getValue builds a new
 * DefaultLocationMatch from the location field and the enabled flag kept from setValue.
 */
package com.xk72.charles.gui.lib;

import com.xk72.charles.lib.DefaultLocationMatch;
import com.xk72.net.CertificateHolder;
import com.xk72.net.Location;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

/**
 * A table of locations, each with an enabled checkbox; locations are added and edited in a dialog.
 * The list given is copied, so the caller reads the result back from getModel().
 */
public class LocationsTableHelper extends AddRemoveTableHelper<CertificateHolder> {

	public LocationsTableHelper() {
		this(new ArrayList<CertificateHolder>());
	}

	public LocationsTableHelper(List<CertificateHolder> locations) {
		this(locations, true, true);
	}

	/**
	 * Without allowFile the locations have no path or query, without allowProtocols no protocol.
	 */
	public LocationsTableHelper(List<CertificateHolder> locations, boolean allowFile, boolean allowProtocols) {
		// Copies the list so that edits do not reach the caller's list.
		super(new LocationsTableModel(new ArrayList<CertificateHolder>(locations)));
		setEditColumn(-1);
		setRowEditor(new LocationFormPanel(getTable(), allowFile, allowProtocols));
	}

	static class LocationsTableModel extends AbstractRowsTableModel<CertificateHolder> {

		LocationsTableModel(List<CertificateHolder> rows) {
			super(rows);
		}

		@Override
		public CertificateHolder newRow() {
			// A new row starts as an empty Location wrapped in a DefaultLocationMatch.
			return new DefaultLocationMatch(new Location());
		}

		public int getColumnCount() {
			return 2;
		}

		@Override
		public String getColumnName(int column) {
			// The checkbox column has no header text.
			return column == 0 ? "" : "Location";
		}

		@Override
		public Class<?> getColumnClass(int column) {
			return column == 0 ? Boolean.class : String.class;
		}

		public Object getValueAt(int row, int column) {
			CertificateHolder holder = rows.get(row);
			if (column == 0)
				return holder.isEnabled();
			// A holder without a location shows an empty cell.
			return holder.getLocation() != null ? holder.getLocation().toString() : null;
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			// Only the checkbox toggles in place; the location column is changed through the
			// dialog.
			return column == 0;
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			rows.get(row).setEnabled(Boolean.TRUE.equals(value));
			// Records the toggle in the model's dirty state before the cell is repainted.
			setDirty();
			fireTableCellUpdated(row, column);
		}
	}

	static class LocationFormPanel extends AbstractSettingsFormPanel<CertificateHolder> {

		private final LocationField field;
		private boolean enabled = true;

		LocationFormPanel(Component parent, boolean allowFile, boolean allowProtocols) {
			super("Edit Location", parent);
			setLayout(FormUtils.plainLayout());
			field = new LocationField(null, allowFile, allowProtocols);
			add(field.getPanel());
		}

		@Override
		public CertificateHolder getValue() {
			return new DefaultLocationMatch(field.getLocation(), enabled);
		}

		@Override
		public void setValue(CertificateHolder value) {
			// The form edits only the location, so the enabled flag is kept here for getValue.
			// Without it, an edited disabled row would come back enabled, since the field starts
			// as true.
			enabled = value.isEnabled();
			field.setLocation(value.getLocation());
		}

		@Override
		public boolean save() {
			// Always accepts, because this panel does no validation of its own.
			return true;
		}
	}
}
