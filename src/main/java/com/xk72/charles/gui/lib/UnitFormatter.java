/*
 * Formats byte counts, transfer speeds, durations, percentages and times as display strings, with
 * some choices following the user interface configuration. Each thread gets its own instance
 * through a ThreadLocal, because the NumberFormat and DateFormat objects it holds are not safe to
 * share across threads. Speeds show in KB/s when the configured speed unit is 0 and as bit rates
 * otherwise. When the configured time unit is 1, durations stay in milliseconds and times include
 * milliseconds.
 */
package com.xk72.charles.gui.lib;

import com.xk72.charles.CharlesContext;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class UnitFormatter
{
	/**
	 * The initialValue of this ThreadLocal creates one formatter per thread on first use.
	 */
	private static ThreadLocal<UnitFormatter> threadLocal = new UnitFormatterThreadLocal();
	
	private final NumberFormat	numberFormat			= NumberFormat.getNumberInstance();
	private final DecimalFormat	twoDecimalFormat		= new DecimalFormat("###,##0.00");
	private final DecimalFormat	oneDecimalFormat		= new DecimalFormat("###,##0.0");
	private final DateFormat	shortDateFormat			= DateFormat.getDateInstance(DateFormat.SHORT);
	private final DateFormat	mediumDateFormat		= DateFormat.getDateInstance(DateFormat.MEDIUM);
	private final DateFormat	timeFormat				= new SimpleDateFormat("HH:mm:ss");
	private final DateFormat	timeMillisFormat		= new SimpleDateFormat("HH:mm:ss.SSS");

	public static UnitFormatter getInstance()
	{
		return threadLocal.get();
	}

	public final String formatNumber(final long n)
	{
		return numberFormat.format(n);
	}

	/**
	 * Uses binary units: 1023 gives "1023 bytes", and 1536 gives "1.50 KB".
	 */
	public final String formatBytes(final long bytes)
	{
		if (bytes < (1024L))
			return bytes + " bytes";
		else if (bytes < (1024L * 1024L))
			return twoDecimalFormat.format(((double) bytes) / 1024D) + " KB";
		else
			return twoDecimalFormat.format(((double) bytes) / 1024D / 1024D) + " MB";
	}

	public final String formatBytesShort(final long bytes)
	{
		if (bytes < (1024L))
			return bytes + " B";
		else if (bytes < (1024L * 1024L))
			return twoDecimalFormat.format(((double) bytes) / 1024D) + " KB";
		else
			return twoDecimalFormat.format(((double) bytes) / 1024D / 1024D) + " MB";
	}

	public final String formatBytesDetailed(final long bytes)
	{
		if (bytes < (1024L))
			return bytes + " bytes";
		else if (bytes < (1024L * 1024L))
			return twoDecimalFormat.format(((double) bytes) / 1024D) + " KB (" + bytes + " bytes)";
		else
			return twoDecimalFormat.format(((double) bytes) / 1024D / 1024D) + " MB (" + bytes + " bytes)";
	}

	public final String formatSpeed(final long bytes, final long millis)
	{
		if (isBytesSpeedUnits())
		{
			// Example: 2048 bytes in 500 ms is 4096 bytes/s, shown as "4.00 KB/s"; in bit units it
			// is 32768 bits/s, shown as "32.77 kbit/s". Zero millis divides by zero in float
			// arithmetic and throws no exception.
			final float bytesPerSecond = ((float) bytes) / (((float) millis) / 1000F);
			return twoDecimalFormat.format(bytesPerSecond / 1024F) + " KB/s";
		}
		else
		{
			final float bitsPerSecond = ((float) bytes * 8) / (((float) millis) / 1000F);
			return formatBitRate(bitsPerSecond);
		}
	}

	public final String formatSpeedValue(final float bytesPerSecond)
	{
		if (isBytesSpeedUnits())
			return twoDecimalFormat.format(bytesPerSecond / 1024F) + " KB/s";
		else
			return formatBitRate(bytesPerSecond * 8);
	}

	/**
	 * The threshold is checked before rounding, so 999.6 shows as "1000 bps".
	 */
	private String formatBitRate(float bitsPerSecond)
	{
		// Bit rates use decimal (1000-based) units
		if (bitsPerSecond < 1000f)
			return "" + Math.round(bitsPerSecond) + " bps";
		else if (bitsPerSecond < 1000f * 1000f)
		{
			return twoDecimalFormat.format(bitsPerSecond / 1000) + " kbit/s";
		}
		else
			return twoDecimalFormat.format(bitsPerSecond / (1000f * 1000f)) + " Mbit/s";
	}

	/**
	 * Expects a fraction value (e.g., 0.255).
	 */
	public final String formatPercent(final double fraction)
	{
		// Example: 0.255 gives "25.5%".
		return oneDecimalFormat.format(fraction * 100D) + "%";
	}

	public static String formatDurationCompact(final long millis)
	{
		StringBuffer sb = new StringBuffer();
		appendDuration(sb, millis);
		return sb.toString();
	}

	/**
	 * Rounds to tenths using only the hundredths digit. Example: 1250 ms has hundredths digit 5,
	 * so tenths 2 becomes 3, giving "1.3s". For 1960 ms the tenths digit rolls from 9 to 0 and the
	 * seconds go from 1 to 2, giving "2.0s". Values under one second in magnitude, or any value
	 * when the time unit is 1, print as whole milliseconds.
	 */
	public static StringBuffer appendDuration(final StringBuffer sb, final long millis)
	{
		if ((millis < 1000 && millis > -1000) || isSecondsTimeUnits())
		{
			sb.append(millis);
			sb.append("ms");
		}
		else
		{
			int hundredOnes = Math.abs((int) ((millis / 10) % 10));
			int hundredTens = Math.abs((int) ((millis / 100) % 10));
			int seconds = (int) (millis / 1000);

			if (hundredOnes >= 5)
			{
				hundredTens++;
				if (hundredTens >= 10)
				{
					hundredTens -= 10;
					seconds++;
				}
			}

			sb.append(seconds).append('.').append(hundredTens).append('s');
		}
		return sb;
	}

	public static String formatDuration(final long millis)
	{
		final StringBuffer sb = new StringBuffer();
		appendDurationDetailed(sb, millis, false);
		return sb.toString();
	}

	public static String formatDurationDetailed(final long millis)
	{
		StringBuffer sb = new StringBuffer();
		appendDurationDetailed(sb, millis, true);
		return sb.toString();
	}

	/**
	 * Rounds to hundredths using the millisecond digit. Example: 1235 ms has ones 5, so tens 3
	 * becomes 4, giving "1.24 sec"; the detailed form appends " (1235 ms)". Seconds are taken as
	 * an absolute value here.
	 */
	private static StringBuffer appendDurationDetailed(final StringBuffer sb, final long millis, final boolean detailed)
	{
		if ((millis < 1000 && millis > -1000) || isSecondsTimeUnits())
		{
			sb.append(millis);
			sb.append(" ms");
		}
		else
		{
			int ones = Math.abs((int) (millis % 10));
			int tens = Math.abs((int) ((millis / 10) % 10));
			int hundredTens = Math.abs((int) ((millis / 100) % 10));
			int seconds = Math.abs((int) (millis / 1000));

			if (ones >= 5)
			{
				tens++;
				if (tens >= 10)
				{
					tens -= 10;
					hundredTens++;
					if (hundredTens >= 10)
					{
						hundredTens -= 10;
						seconds++;
					}
				}
			}

			sb.append(seconds).append('.').append(hundredTens).append(tens).append(" sec");
			if (detailed)
			{
				sb.append(" (");
				sb.append(millis);
				sb.append(" ms)");
			}
		}
		return sb;
	}

	public final String formatCountPerSecond(final int count, final long millis)
	{
		// Example: 30 items over 1500 ms gives 30000 / 1500 = 20, shown as "20.00".
		return twoDecimalFormat.format(((double) count * 1000f) / (double) millis);
	}
	
	/**
	 * Reads the configuration on every call, so changes to the setting take effect on the next
	 * format.
	 */
	private static boolean isBytesSpeedUnits()
	{
		return CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().getUnitsSpeed() == 0;
	}

	private static boolean isSecondsTimeUnits()
	{
		return CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().getUnitsTime() == 1;
	}

	/**
	 * Shows how much smaller a is than b. a=25 and b=100 give 1 - 0.25, shown as "75.0%". a=150
	 * and b=100 give -(1.5 - 1), shown as "-50.0%". A b of zero or less gives "N/A".
	 */
	public final String formatRatio(final long a, final long b)
	{
		if (b > 0)
		{
			if (b >= a)
				return formatPercent(1d - (((double) a) / b));
			else
				return formatPercent(-((((double) a) / b) - 1d));
		}
		else
			return "N/A";
	}

	/**
	 * The millisecond pattern is used when the time unit is 1.
	 */
	public final String formatTime(final Date time)
	{
		if (isSecondsTimeUnits())
			return timeMillisFormat.format(time);
		else
			return timeFormat.format(time);
	}

	public final String formatDateTime(final Date date)
	{
		if (isSecondsTimeUnits())
			return mediumDateFormat.format(date) + " " + timeMillisFormat.format(date);
		else
			return shortDateFormat.format(date) + " " + timeFormat.format(date);
	}
}
