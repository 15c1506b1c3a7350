package com.xk72.charles.gui.settings;

/**
 * An invalid entry in a settings panel; the field (may be null) names the entry for the message.
 */
public class SettingsException extends Exception {

	private final String field;

	/**
	 * The field may be null; when set, it is shown as "field: message".
	 */
	public SettingsException(String field, String message) {
		super(message);
		this.field = field;
	}

	public String getField() {
		return field;
	}

}
