/*
 * Dialog form for editing one mapping: a location field and separate request and response type
 * sections, with an optional blurb. setValue keeps a reference to the mapping and loads its parts
 * into the fields. save writes the edited location and both configs back into that same object, so
 * the caller sees the changes through the reference it supplied. getValue returns that same
 * object.
 */
package com.xk72.charles.gui.transaction.viewers;

import com.xk72.charles.gui.lib.AbstractSettingsFormPanel;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.lib.LocationField;
import com.xk72.charles.gui.settings.SettingsException;

import java.awt.Component;

class TransactionViewerContentTypeManager$ViewerContentTypeMappingFormPanel
	extends AbstractSettingsFormPanel<TransactionViewerContentTypeManager$ViewerContentTypeMapping>
{
	// fields

	private final LocationField source;
	private final TransactionViewerContentTypeManager$ViewerContentTypeFormPanel requestType;
	private final TransactionViewerContentTypeManager$ViewerContentTypeFormPanel responseType;

	// the value this form contains

	private TransactionViewerContentTypeManager$ViewerContentTypeMapping value;

	// construction

	public TransactionViewerContentTypeManager$ViewerContentTypeMappingFormPanel(Component parent)
	{
		super("Edit Mapping", parent);
		// ctx is inherited from the base panel and provides the resource bundle.
		setHelp(ctx.getBundle().getString("tools.ViewerContentType.editor.help"));

		setLayout(FormUtils.plainLayout());

		this.source = new LocationField();
		this.add(source.getPanel());

		this.requestType = new TransactionViewerContentTypeManager$ViewerContentTypeFormPanel("Request type");
		this.add(requestType);

		this.responseType = new TransactionViewerContentTypeManager$ViewerContentTypeFormPanel("Response type");
		this.add(responseType);

		String blurb = ctx.getBundle().getString("tools.ViewerContentType.editor.blurb");
		// The blurb is added only when the bundle gives a non-empty string.
		if ((blurb != null) && (blurb.length() > 0))
		{
			this.add(FormUtils.wrappedTextArea(blurb), "span,left,growx");
		}
	}

	// AbstractSettingsFormPanel methods

	@Override
	public void setValue(TransactionViewerContentTypeManager$ViewerContentTypeMapping value)
	{
		// The value must be non-null; it is read at once and later changed in place by save.
		this.value = value;
		this.source.setLocation(value.getLocation());
		this.requestType.setViewerContentTypeConfig(value.getRequestType());
		this.responseType.setViewerContentTypeConfig(value.getResponseType());
	}

	@Override
	public TransactionViewerContentTypeManager$ViewerContentTypeMapping getValue()
	{
		return value;
	}

	@Override
	public boolean preSave() throws SettingsException
	{
		// Adds no checks of its own; validation is whatever the base class does.
		return super.preSave();
	}

	@Override
	public boolean save()
	{
		// A side set to no type is stored as a null config, which removes that side's override.
		value.setLocation(source.getLocation());
		value.setRequestType(requestType.getViewerContentTypeConfig());
		value.setResponseType(responseType.getViewerContentTypeConfig());
		return true;
	}
}
