/*
 * Loads icons from classpath resources under /icons/<size>/, trying a PNG before a GIF. On
 * high-density displays it first tries a high-resolution variant, which it wraps in RetinaIcon.
 * getIcon caches each found icon under the name joined to the size, so repeated lookups return the
 * same ImageIcon. Misses are not cached and are looked up again on every call. createDisabledIcon
 * makes gray copies and keeps the RetinaIcon half-size scaling.
 */
package com.xk72.charles.gui.lib;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
* Static class to manage icons
*/
public class IconUtils
{
	/**
	 * Keyed by name followed directly by size, with no separator. All access goes through the
	 * synchronized getIcon.
	 */
	private static Map<String, ImageIcon> iconCache = new HashMap<String, ImageIcon>();

	private static synchronized ImageIcon loadSizedIcon(final String name, final int size)
	{
		return getIcon(name, "" + size);
	}

	public static synchronized ImageIcon getIcon(final String name, final String size)
	{
		ImageIcon icon = iconCache.get(name + size);
		if (icon != null)
			return icon;

		icon = loadIconFile(name, size, "png");
		if (icon == null)
			icon = loadIconFile(name, size, "gif");
		if (icon != null)
			iconCache.put(name + size, icon);
		return icon;
	}

	private static ImageIcon loadIconFile(String name, String size, String extension)
	{
		String genericFile = "/icons/" + size + "/" + name + "." + extension;

		// The high-resolution path is tried first; when that resource is absent, the plain file is
		// used.
		if (HiDpiUtil.isHiDpi())
		{
			String resolutionFile = HiDpiUtil.toHiDpiPath(genericFile);
			URL url = IconUtils.class.getResource(resolutionFile);
			if (url != null)
				return new RetinaIcon(url);
		}

		URL url = IconUtils.class.getResource(genericFile);
		if (url != null)
			return new ImageIcon(url);
		
		return null;
	}

	private static ImageIcon loadResourceIcon(String genericFile)
	{
		if (HiDpiUtil.isHiDpi())
		{
			String resolutionFile = HiDpiUtil.toHiDpiPath(genericFile);
			URL url = IconUtils.class.getResource(resolutionFile);
			if (url != null)
				return new RetinaIcon(url);
		}

		URL url = IconUtils.class.getResource(genericFile);
		if (url != null)
			return new ImageIcon(url);
		
		return null;
	}

	/**
	 * Any icon that is not an ImageIcon yields null.
	 */
	public static Icon createDisabledIcon(Icon icon)
	{
		if (icon instanceof ImageIcon)
		{
			if (icon instanceof RetinaIcon)
			{
				return new RetinaIcon(GrayFilter.createDisabledImage(((ImageIcon)icon).getImage()));
			}
			else
				return new ImageIcon(GrayFilter.createDisabledImage(((ImageIcon)icon).getImage()));
		}
		else
			return null;
	}
}
