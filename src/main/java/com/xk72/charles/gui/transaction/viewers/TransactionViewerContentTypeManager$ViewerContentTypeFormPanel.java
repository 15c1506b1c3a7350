/*
 * Section of the mapping editor for one side of a transaction. It offers a content type drop-down
 * whose first entry is empty, above the protobuf details. setViewerContentTypeConfig copies a
 * config, or blanks for null, into the widgets. getViewerContentTypeConfig builds a new config
 * from them, or returns null when no type is chosen.
 */
package com.xk72.charles.gui.transaction.viewers;

import com.xk72.charles.gui.lib.FormUtils;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class TransactionViewerContentTypeManager$ViewerContentTypeFormPanel
	extends JPanel
{
	// fields

	// a drop down for the viewer
	private final JComboBox type;

	// protobuf fields
	final TransactionViewerContentTypeManager$ViewerContentTypeDetailsPanel details = new TransactionViewerContentTypeManager$ViewerContentTypeDetailsPanel();

	// construction

	public TransactionViewerContentTypeManager$ViewerContentTypeFormPanel(String title)
	{
		super(new MigLayout("wrap,fill,hidemode 1", "[label][grow]"));

		// One slot larger than the enum so index 0 can hold null, meaning no override; with 4 enum
		// values the array has 5 entries.
		TransactionViewer.ViewerContentType types[] = new TransactionViewer.ViewerContentType[TransactionViewer.ViewerContentType.values().length + 1];
		types[0] = null;
		// The values are copied into slots 1 to the end, after the null slot.
		System.arraycopy(TransactionViewer.ViewerContentType.values(), 0, types, 1, types.length - 1);

		type = new JComboBox(types);

		add(new JLabel("Viewer Content Type:"));
		add(type);
		add(details, "span");
		// Hidden at first; the hidemode 1 layout lets the hidden panel take no space. The item
		// listener added below reacts to type changes.
		details.setVisible(false);

		type.addItemListener(new ProtobufVisibilityListener(this));

		setBorder(FormUtils.titledBorder(title));
	}

	// bean methods

	public void setViewerContentTypeConfig(TransactionViewerContentTypeManager$ViewerContentTypeConfig config)
	{
		// With a null config every widget is reset: no type, an empty descriptor, an empty message
		// type and an Unknown payload.
		type.setSelectedItem(config == null ? null : config.getType());
		details.setDescriptor(config == null ? "" : config.getProtobufDescriptor());
		details.setMessageType(config == null ? "" : config.getProtobufMessageType());
		details.setDelimited(config == null ? null : config.isProtobufDelimited());
	}

	public TransactionViewerContentTypeManager$ViewerContentTypeConfig getViewerContentTypeConfig()
	{
		// With the empty entry chosen the result is null, and any protobuf values typed in are
		// dropped.
		TransactionViewer.ViewerContentType type = (TransactionViewer.ViewerContentType)this.type.getSelectedItem();
		if (type == null)
		{
			return null;
		}
		else
		{
			return new TransactionViewerContentTypeManager$ViewerContentTypeConfig(type, details.getDescriptor(), details.getMessageType(), details.getDelimited());
		}
	}
}
