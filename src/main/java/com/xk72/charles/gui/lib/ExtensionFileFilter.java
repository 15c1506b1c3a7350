package com.xk72.charles.gui.lib;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts directories and the files whose name ends in one of its extensions, in any case.
 */
public class ExtensionFileFilter extends FileFilter {

	private final List<String> extensions = new ArrayList<String>();
	private String description;
	private boolean extensionListInDescription = true;

	public ExtensionFileFilter() {
	}

	public ExtensionFileFilter(String extension, String description) {
		this(new String[]{extension}, description);
	}

	public ExtensionFileFilter(String[] extensions, String description) {
		addExtensions(extensions);
		this.description = description;
	}

	@Override
	public boolean accept(File file) {
		// Directories always pass, so the chooser can still move into them.
		if (file.isDirectory())
			return true;
		// Lower-cased to match the stored extensions; the dot is required, so "xml" accepts
		// "a.xml" but not "axml".
		String name = file.getName().toLowerCase();
		for (String extension : extensions) {
			if (name.endsWith("." + extension))
				return true;
		}
		return false;
	}

	/**
	 * The description, followed by the extensions as "(*.a, *.b)" unless that is switched off.
	 */
	@Override
	public String getDescription() {
		// With no extensions or the list switched off, the description alone is returned, possibly
		// null.
		if (!extensionListInDescription || extensions.isEmpty())
			return description;
		StringBuilder sb = new StringBuilder();
		// A null description gives just the list, e.g. "(*.xml)".
		if (description != null)
			sb.append(description).append(' ');
		sb.append('(');
		for (int i = 0; i < extensions.size(); i++) {
			if (i > 0)
				sb.append(", ");
			sb.append("*.").append(extensions.get(i));
		}
		return sb.append(')').toString();
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setExtensionListInDescription(boolean extensionListInDescription) {
		this.extensionListInDescription = extensionListInDescription;
	}

	/**
	 * Extensions are kept in lower case, without the dot, and each only once.
	 */
	public void addExtension(String extension) {
		// ".XML" is stored as "xml"; a repeat is ignored, so the first one added stays the one
		// getExtension returns.
		extension = extension.toLowerCase();
		if (extension.startsWith("."))
			extension = extension.substring(1);
		if (!extensions.contains(extension))
			extensions.add(extension);
	}

	public void addExtensions(String[] extensions) {
		for (String extension : extensions)
			addExtension(extension);
	}

	/**
	 * Replaces the extensions with this one.
	 */
	public void setExtension(String extension) {
		// Cleared first, so getExtension returns this one.
		extensions.clear();
		addExtension(extension);
	}

	/**
	 * The first extension, the one a file saved through this filter is given; null when there is
	 * none.
	 */
	public String getExtension() {
		return extensions.isEmpty() ? null : extensions.get(0);
	}

	public String[] getExtensions() {
		return extensions.toArray(new String[extensions.size()]);
	}
}
