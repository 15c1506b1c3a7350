/*
 * Builds a form panel for editing a Location: an optional protocol combo box, host and port
 * fields, and optional path and query fields in a two-column MigLayout. setLocation copies a
 * Location into the fields. getLocation builds a new Location and turns empty text into null. A
 * focus listener on the host field splits a full URL typed there across the other fields when
 * focus leaves.
 */
package com.xk72.charles.gui.lib;

import com.xk72.net.Location;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/*
 * Panel that allows editing of a Location
 */
public class LocationField
{
	private final JPanel panel;

	/**
	 * Null unless protocols are allowed. It is package-private so UrlFieldFocusListener can fill
	 * it.
	 */
	JComboBox protocolBox;
	final JTextField hostField, portField;

	/**
	 * Both fields are null unless file fields are allowed, so every use checks for null.
	 */
	JTextField pathField, queryField;
	
	public LocationField()
	{
		this(null);
	}

	public LocationField(final String title)
	{
		this(title, true);
	}

	private LocationField(final String title, final boolean allowFile)
	{
		this(title, true, true);
	}

	public LocationField(final String title, final boolean allowFile, final boolean allowProtocols)
	{
		// Without a title the panel has zero insets and no titled border.
		panel = new JPanel(new MigLayout("wrap,fill" + (title == null ? ",ins 0" : ""), "[label][fill,grow]"));
		customizePanel(panel);

		if (allowProtocols)
			protocolBox = new JComboBox();
		hostField = new JTextField(20);
		portField = new JTextField(6);

		if (allowFile)
		{
			pathField = new JTextField(20);
			queryField = new JTextField(20);
		}

		if (allowProtocols)
		{
			protocolBox.setEditable(true);
			// The null first entry lets the protocol be left unselected.
			protocolBox.addItem(null);
			protocolBox.addItem("http");
			protocolBox.addItem("https");
			
			panel.add(new JLabel("Protocol:"), "label");
			panel.add(protocolBox, "grow 0");
		}
		
		panel.add(new JLabel("Host:"), "label");
		panel.add(hostField);
		
		panel.add(new JLabel("Port:"), "label");
		panel.add(portField, "grow 0");
		
		if (allowFile)
		{
			panel.add(new JLabel("Path:"), "label");
			panel.add(pathField);
			
			panel.add(new JLabel("Query:"), "label");
			panel.add(queryField);
		}

		if (title != null)
			panel.setBorder(FormUtils.titledBorder(title));

		hostField.addFocusListener(new UrlFieldFocusListener(this, allowProtocols, allowFile));
	}

	/**
	 * Subclass hook called before any field is added to the panel; the base version does nothing.
	 */
	protected void customizePanel(final JPanel panel)
	{
	}

	private static void noop()
	{
	}

	public final JPanel getPanel()
	{
		return panel;
	}

	public final void setLocation(Location location)
	{
		// A null argument is replaced by a new default Location before the fields are filled.
		if (location == null)
			location = new Location();
		if (protocolBox != null)
			protocolBox.setSelectedItem(location.getProtocol());
		hostField.setText(location.getHost());
		portField.setText(location.getPort());
		if (pathField != null)
			pathField.setText(location.getPath());
		if (queryField != null)
			queryField.setText(location.getQuery());
	}
	
	public final Location getLocation()
	{
		// Empty text becomes null for each field. The protocol is cast to String because every
		// item and any typed entry in the editable box is a String or null.
		return new Location(protocolBox != null ? ((String)protocolBox.getSelectedItem()) : null,
				hostField.getText().length() > 0 ? hostField.getText() : null, 
				portField.getText().length() > 0 ? portField.getText() : null,
				pathField != null && pathField.getText().length() > 0 ? pathField.getText() : null,
				queryField != null && queryField.getText().length() > 0 ? queryField.getText() : null);
	}
}
