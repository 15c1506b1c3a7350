package com.xk72.charles.gui.lib;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.MediaTracker;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Shows one image in the middle of the panel; an animated image plays.
 */
public class ImagePanel extends JPanel {

	private final JLabel label = new JLabel();

	public ImagePanel() {
		super(new BorderLayout());
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setVerticalAlignment(SwingConstants.CENTER);
		add(label, BorderLayout.CENTER);
	}

	public void setImage(Image image) {
		// Cleared so an earlier message doesn't show beside the image.
		label.setText(null);
		label.setIcon(new ImageIcon(image));
	}

	/**
	 * Decodes the bytes in any format the platform reads; otherwise the panel says so.
	 */
	public void setImage(byte[] data) {
		ImageIcon icon = new ImageIcon(data);
		// Any status other than COMPLETE, such as ERRORED or ABORTED, shows the message instead.
		if (icon.getImageLoadStatus() == MediaTracker.COMPLETE) {
			label.setText(null);
			label.setIcon(icon);
		} else {
			label.setIcon(null);
			label.setText("The image could not be decoded.");
		}
	}
}
