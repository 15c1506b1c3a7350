package com.xk72.charles.gui.lib;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.JDialog;

/**
 * A modal dialog told each time it has been packed, so it can adjust its size; by default it
 * shrinks to fit the screen.
 */
public class PackAwareJDialog extends JDialog {

	public PackAwareJDialog() {
		// Has no owner and is modal.
		super((Frame) null, true);
	}

	public PackAwareJDialog(Frame owner, String title) {
		super(owner, title, true);
	}

	public PackAwareJDialog(Dialog owner, String title) {
		super(owner, title, true);
	}

	public PackAwareJDialog(Window owner, String title) {
		// With a Window owner the modality is the dialog default, application modal.
		super(owner, title, DEFAULT_MODALITY_TYPE);
	}

	@Override
	public void pack() {
		super.pack();
		// Runs after super.pack, so packed() sees the packed size.
		packed();
	}

	protected void packed() {
		// Falls back to the usable area of the local screen when the dialog has no graphics
		// configuration yet.
		Rectangle screen = getGraphicsConfiguration() != null ? getGraphicsConfiguration().getBounds()
				: GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		// Only an oversized side is trimmed; e.g. 900x1200 on a 1440x900 screen becomes 900x900.
		if (getWidth() > screen.width || getHeight() > screen.height)
			setSize(Math.min(getWidth(), screen.width), Math.min(getHeight(), screen.height));
	}
}
