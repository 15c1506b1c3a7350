package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.HelpJDialog;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Base class for panels that will be placed on the SettingsDialog.
 * 
 * @see SettingsDialog
 */
public abstract class SettingsPanel extends JPanel {

	private final String title;
	private String help;
	
	protected CharlesContext ctx;
	
	public SettingsPanel(String title) {
		this.title = title;
		ctx = CharlesContext.getInstance();
	}
	
	protected void init() {
	}
	
	/**
	 * Opens a basic window (a SettingsDialog) to test this settings panel.
	 */
	protected final void test() {
		// The cast picks the SettingsDialog constructor that takes a Frame, with no owner window.
		SettingsDialog dlg = new SettingsDialog((Frame) null, "", this);
		dlg.setVisible(true);
		dlg.addWindowListener(new SettingsDialogWindowListener(this));
	}
	
	/**
	 * Performs any pre-save actions that you want performed before save() is called.
	 * This method may be overridden by subclasses to add behaviour.
	 * @throws SettingsException Thrown if a setting is invalid.
	 * @return True if it's OK to save, false if it is not.
	 */
	public boolean preSave() throws SettingsException {
		return true;
	}
	
	/** 
	 * Reads the panel's settings and saves them to their configuration instance.
	 * 
	 * @return true if the settings were saved.
	 * @see SettingsDialog
	 */
	public abstract boolean save();
	
	/**
	 * With no bounds given, any int is accepted. Empty input is still rejected as a missing
	 * number.
	 */
	protected int prefToInt(String field, String value) throws SettingsException {
		return prefToInt(field, value, Integer.MIN_VALUE, Integer.MAX_VALUE);
	}
	
	/**
	 * Bounds are inclusive. For example, min 1 and max 65535 accept both 1 and 65535. The "-1"
	 * result from prefToIntSafe for empty input is reported before the range check.
	 */
	protected int prefToInt(String field, String value, int minValue, int maxValue) throws SettingsException {
		try {
			int result = prefToIntSafe(value);
			if (result == -1)
				throw new SettingsException(field, "Please enter a number.");
			
			if (result < minValue) { 
				throw new SettingsException(field, "Please enter a number larger than or equal to " + minValue);
			} else if (result > maxValue) {
				throw new SettingsException(field, "Please enter a number smaller than or equal to " + maxValue);
			}
			
			return result;
		} catch (NumberFormatException e) {
			// Reached for non-numeric text and for values outside int range, such as
			// "99999999999".
			throw new SettingsException(field, "Please enter a valid whole number.");
		}
	}
	
	protected double prefToDouble(String field, String value) throws SettingsException {
		return prefToDouble(field, value, false);
	}

	protected double prefToDouble(String field, String value, boolean allowNegatives) throws SettingsException {
		try {
			double result = prefToDoubleSafe(value);
			if (result == -1)
				throw new SettingsException(field, "Please enter a number.");
			if (!allowNegatives && result < 0)
				throw new SettingsException(field, "Please enter a number larger than or equal to 0");
			return result;
		} catch (NumberFormatException e) {
			throw new SettingsException(field, "Please enter a valid number.");
		}
	}
	
	/**
	 * Parses the input, returning -1 for empty input.
	 */
	protected int prefToIntSafe(String input) {
		// The input must not be null, because length() would throw.
		if (input.length() > 0) {
			int result = Integer.parseInt(input);
			return result;
		} else {
			return -1;
		}
	}
	
	/**
	 * Parses the input, returning -1 for empty input.
	 */
	protected double prefToDoubleSafe(String input) {
		// Same contract as prefToIntSafe. Empty input gives -1.0, and non-numeric text throws
		// NumberFormatException.
		if (input.length() > 0) {
			double result = Double.parseDouble(input);
			return result;
		} else {
			return -1.0D;
		}
	}	

	/**
	 * Returns the title of this panel.
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Returns the help string set for this panel.
	 */
	public String getHelp() {
		return help;
	}

	/**
	 * Shows the help string in a help window over the panel's window.
	 */
	public void openHelp() {
		Window owner = SwingUtilities.getWindowAncestor(this);
		HelpJDialog dialog = owner instanceof Dialog ? new HelpJDialog((Dialog) owner, title + " Help") : new HelpJDialog((Frame) owner, title + " Help");
		dialog.setBody(help != null && help.length() > 0 ? help : "No help is available.");
		dialog.setVisible(true);
	}

	/**
	 * Sets the help string for this panel.
	 */
	public void setHelp(String help) {
		this.help = help;
	}

}
