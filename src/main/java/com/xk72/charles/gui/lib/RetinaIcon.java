/*
 * ImageIcon for double-resolution images drawn at half size, so a 64x64 image paints and reports
 * itself as a 32x32 icon. paintIcon takes a graphics copy clipped to the image's full pixel size
 * at the given position and scales it by one half before drawing. filter builds a new RetinaIcon
 * from a filtered copy, so gray or tinted versions keep the same scaling.
 */
package com.xk72.charles.gui.lib;

import com.xk72.swing.FilterableIcon;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageObserver;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

final class RetinaIcon extends ImageIcon implements FilterableIcon
{
	public RetinaIcon(URL url)
	{
		super(url);
	}

	public RetinaIcon(Image image)
	{
		super(image);
	}

	@Override
    public final synchronized void paintIcon(final Component c, final Graphics g, final int x, final int y)
    {
		ImageObserver obs = getImageObserver();
		if (obs == null)
			obs = c;
		Image image = getImage();
		// The clip uses the full image size; after halving, the drawing covers only its top-left
		// quarter.
		Graphics2D g2d = (Graphics2D) g.create(x, y, image.getWidth(obs), image.getHeight(obs));
		g2d.scale(0.5d, 0.5d);
		g2d.drawImage(image, 0, 0, obs);
		g2d.scale(1d, 1d);
		g2d.dispose();
    }

	@Override
	public final int getIconHeight()
	{
		// Integer division: a height of 64 reports 32, and an odd 33 reports 16.
		return super.getIconHeight() / 2;
	}

	@Override
	public final int getIconWidth()
	{
		return super.getIconWidth() / 2;
	}

	@Override
    public final Icon filter(final ImageFilter filter)
    {
		FilteredImageSource fis = new FilteredImageSource(getImage().getSource(), filter);
		Image newImage = Toolkit.getDefaultToolkit().createImage(fis);
		return new RetinaIcon(newImage);
    }
}
