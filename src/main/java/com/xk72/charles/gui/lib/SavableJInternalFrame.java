package com.xk72.charles.gui.lib;

import javax.swing.JInternalFrame;

/**
 * An internal frame that can be saved; closing it asks whether to save its unsaved changes, and
 * close() may still refuse.
 */
public abstract class SavableJInternalFrame extends JInternalFrame implements DirtyTrackable {

	public SavableJInternalFrame(String title) {
		// Resizable, closable, maximizable and iconifiable.
		super(title, true, true, true, true);
		// Closing goes through this vetoable listener, so a refused close leaves the frame open.
		addVetoableChangeListener(new ClosePromptListener(this));
	}

	/**
	 * Return false to close without asking about unsaved changes.
	 */
	protected boolean isPromptToSave() {
		return true;
	}

	/**
	 * Saves, asking for a file first when saveAs is set; false when cancelled or failed.
	 */
	protected abstract boolean save(boolean saveAs);

	/**
	 * Runs as the frame closes; false keeps it open.
	 */
	protected boolean close() {
		return true;
	}
}
