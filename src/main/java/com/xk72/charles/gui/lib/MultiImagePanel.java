package com.xk72.charles.gui.lib;

import java.awt.FlowLayout;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Shows several images side by side, each captioned with its size, e.g. the sizes in an icon file.
 */
public class MultiImagePanel extends JPanel {

	public MultiImagePanel() {
		super(new FlowLayout(FlowLayout.CENTER, 10, 10));
	}

	public void setImages(List<BufferedImage> images) {
		// Replaces any earlier images instead of adding to them.
		removeAll();
		for (BufferedImage image : images) {
			JLabel label = new JLabel(image.getWidth() + " x " + image.getHeight(), new ImageIcon(image), SwingConstants.CENTER);
			// Puts the size caption centred under its image.
			label.setHorizontalTextPosition(SwingConstants.CENTER);
			label.setVerticalTextPosition(SwingConstants.BOTTOM);
			add(label);
		}
		// The children changed after layout; revalidate lays them out again and repaint clears the
		// space of removed labels.
		revalidate();
		repaint();
	}
}
