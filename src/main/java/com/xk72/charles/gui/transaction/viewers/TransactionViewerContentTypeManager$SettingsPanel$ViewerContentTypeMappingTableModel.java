/*
 * Serves the rows of viewer content-type mappings to the settings table as three text columns: the
 * mapping's location and the display names of its request and response types. Rows are read
 * through getRowAt from the AbstractRowsTableModel base, and newRow supplies the mapping used when
 * a row is added.
 */
package com.xk72.charles.gui.transaction.viewers;

import com.xk72.charles.gui.lib.AbstractRowsTableModel;

/**
 * The viewer mappings of the settings page: the location and the request and response types.
 * The enabled column is added by the HeaderClickable around it.
 */
class TransactionViewerContentTypeManager$SettingsPanel$ViewerContentTypeMappingTableModel
	extends AbstractRowsTableModel<TransactionViewerContentTypeManager$ViewerContentTypeMapping>
{
	TransactionViewerContentTypeManager$SettingsPanel$ViewerContentTypeMappingTableModel(TransactionViewerContentTypeManager$SettingsPanel panel)
	{
	}

	@Override
	public TransactionViewerContentTypeManager$ViewerContentTypeMapping newRow()
	{
		// Called when a row is added; any cell of a mapping whose location or type is still null
		// shows as an empty string.
		return new TransactionViewerContentTypeManager$ViewerContentTypeMapping();
	}

	@Override
	public int getColumnCount()
	{
		return 3;
	}

	@Override
	public String getColumnName(int column)
	{
		switch (column)
		{
			case 0: return "Location";
			case 1: return "Request Type";
			// Every column number above 1 falls to the response type, so this switch must stay in
			// step with getColumnCount.
			default: return "Response Type";
		}
	}

	@Override
	public Class<?> getColumnClass(int column)
	{
		return String.class;
	}

	@Override
	public Object getValueAt(int row, int column)
	{
		TransactionViewerContentTypeManager$ViewerContentTypeMapping mapping = getRowAt(row);
		switch (column)
		{
			// A null location shows as an empty string rather than the text "null".
			case 0: return mapping.getLocation() != null ? mapping.getLocation().toString() : "";
			case 1: return typeName(mapping.getRequestType());
			default: return typeName(mapping.getResponseType());
		}
	}

	private static String typeName(TransactionViewerContentTypeManager$ViewerContentTypeConfig config)
	{
		// Empty when either the config or its type is null; otherwise the enum's display name,
		// e.g. "Protocol Buffers" for PROTOBUF.
		return config != null && config.getType() != null ? config.getType().getDisplayName() : "";
	}
}
