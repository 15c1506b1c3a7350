/*
 * Loads the web interface settings from the user interface configuration into two checkboxes and a
 * username and password pair, lays them out in two columns, and writes them back in save. The
 * constructor reads the properties and wires both checkboxes to one RemoteControlActionListener
 * built on this panel. It then calls updateControls once, so the enabled state matches the loaded
 * values. save always returns true, so this page never blocks the dialog.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.lib.EnableAwareJLabel;

import javax.swing.JCheckBox;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * The web interface: whether the proxy can be controlled from a browser, and who may do so.
 */
public class RemoteControlSettingsPanel extends SettingsPanel {

	/**
	 * Keys in the user interface configuration; save writes the same four keys the constructor
	 * reads.
	 */
	static final String ENABLED = "webInterface.enabled";
	static final String ANONYMOUS = "webInterface.anonymous";
	static final String USERNAME = "webInterface.username";
	static final String PASSWORD = "webInterface.password";

	private final JCheckBox bEnabled = new JCheckBox("Enable the web interface");
	private final JCheckBox bAnonymous = new JCheckBox("Allow anonymous access");
	private final JTextField fUsername = new JTextField(15);
	private final JPasswordField fPassword = new JPasswordField(15);

	public RemoteControlSettingsPanel() {
		super("Web Interface");
		UserInterfaceConfiguration config = ctx.getConfiguration().getUserInterfaceConfiguration();
		// Defaults when a key is absent: interface off, anonymous access allowed, empty username
		// and password.
		bEnabled.setSelected(config.getBooleanProperty(ENABLED, false));
		bAnonymous.setSelected(config.getBooleanProperty(ANONYMOUS, true));
		fUsername.setText(config.getStringProperty(USERNAME, ""));
		fPassword.setText(config.getStringProperty(PASSWORD, ""));

		setLayout(new MigLayout("wrap", "[label][fill,grow]"));
		add(bEnabled, "span");
		add(bAnonymous, "span,gapleft i");
		add(new EnableAwareJLabel("Username:", fUsername), "gapleft i");
		add(fUsername);
		add(new EnableAwareJLabel("Password:", fPassword), "gapleft i");
		add(fPassword);

		RemoteControlActionListener listener = new RemoteControlActionListener(this);
		bEnabled.addActionListener(listener);
		bAnonymous.addActionListener(listener);
		updateControls();
	}

	/**
	 * The credential fields are editable only when the interface is on and anonymous access is
	 * off; e.g. enabled and anonymous both ticked leaves both fields disabled, and unticking
	 * enabled disables the anonymous box too.
	 */
	void updateControls() {
		bAnonymous.setEnabled(bEnabled.isSelected());
		fUsername.setEnabled(bEnabled.isSelected() && !bAnonymous.isSelected());
		fPassword.setEnabled(bEnabled.isSelected() && !bAnonymous.isSelected());
	}

	@Override
	public boolean save() {
		UserInterfaceConfiguration config = ctx.getConfiguration().getUserInterfaceConfiguration();
		config.setBooleanProperty(ENABLED, bEnabled.isSelected());
		config.setBooleanProperty(ANONYMOUS, bAnonymous.isSelected());
		// The username is trimmed, but the password is stored exactly as typed, spaces included,
		// after turning the char array from getPassword into a String.
		config.setStringProperty(USERNAME, fUsername.getText().trim());
		config.setStringProperty(PASSWORD, new String(fPassword.getPassword()));
		return true;
	}

}
