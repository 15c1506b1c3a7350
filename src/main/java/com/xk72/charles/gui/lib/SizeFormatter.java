package com.xk72.charles.gui.lib;

/**
 * Formats sizes in bytes for display; not shared between threads.
 */
public class SizeFormatter {

	public String format(long bytes) {
		// Uses the shared UnitFormatter instance.
		return UnitFormatter.getInstance().formatBytes(bytes);
	}

	/**
	 * The share of the decoded size that the encoding saved, e.g. 250 of 1000 bytes gives "75.0%".
	 */
	public String formatCompression(long encodedSize, long decodedSize) {
		// The encoded size comes first, the decoded size second.
		return UnitFormatter.getInstance().formatRatio(encodedSize, decodedSize);
	}
}
