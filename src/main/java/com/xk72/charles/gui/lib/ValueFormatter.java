package com.xk72.charles.gui.lib;

import java.util.Date;

/**
 * Formats table cell values: short sizes and times, with the full date for tool tips.
 */
public class ValueFormatter {

	public String formatSize(long bytes) {
		return UnitFormatter.getInstance().formatBytesShort(bytes);
	}

	public String format(Date date) {
		return UnitFormatter.getInstance().formatTime(date);
	}

	public String formatTooltip(Date date) {
		return UnitFormatter.getInstance().formatDateTime(date);
	}
}
