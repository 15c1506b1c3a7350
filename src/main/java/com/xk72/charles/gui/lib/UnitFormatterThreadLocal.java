/*
 * ThreadLocal whose initialValue builds a new UnitFormatter the first time each thread calls get.
 */
package com.xk72.charles.gui.lib;

final class UnitFormatterThreadLocal extends ThreadLocal
{
	private static UnitFormatter createFormatter()
	{
		return new UnitFormatter();
	}

	@Override
	protected final Object initialValue()
	{
		return createFormatter();
	}
}
