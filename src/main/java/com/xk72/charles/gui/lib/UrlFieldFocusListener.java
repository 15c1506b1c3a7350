/*
 * When the host field loses focus, tries to parse its text as a full URL. On success it spreads
 * the protocol, host, port, path and query across the owning LocationField's fields. Text that is
 * not a valid URL, such as a bare host name, is left unchanged.
 */
package com.xk72.charles.gui.lib;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.net.MalformedURLException;
import java.net.URL;

final class UrlFieldFocusListener implements FocusListener
{
	/**
	 * These flags must match the owner's, because the protocol box and the path and query fields
	 * are null when not allowed.
	 */
	private boolean showProtocol;
	private boolean showPathAndQuery;
	private LocationField owner;
	
	UrlFieldFocusListener(LocationField owner, boolean showProtocol, boolean showPathAndQuery)
	{
		this.owner = owner;
		this.showProtocol = showProtocol;
		this.showPathAndQuery = showPathAndQuery;
	}

	@Override
	public final void focusGained(final FocusEvent e)
	{
	}

	@Override
	public final void focusLost(final FocusEvent e)
	{
		final String text = owner.hostField.getText();
		try
		{
			URL url = new URL(text);
			if (showProtocol)
				owner.protocolBox.setSelectedItem(url.getProtocol());
			owner.hostField.setText(url.getHost());
			// getPort returns -1 when the URL names no port, and in that case the port field is
			// cleared.
			owner.portField.setText(url.getPort() != -1 ? ("" + url.getPort()) : null);
			if (showPathAndQuery)
			{
				owner.pathField.setText(url.getPath());
				// getQuery returns null when the URL has no query, which clears the field.
				owner.queryField.setText(url.getQuery());
			}
		}
		catch (MalformedURLException e1)
		{
		}
	}
}
