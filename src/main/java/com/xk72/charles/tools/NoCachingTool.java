/*
 * No Caching tool: a simple filter tool whose blurb and help text come from the resource bundle
 * under the tools.NoCaching keys, and whose filter is a NoCachingFilter bound to this tool.
 */
package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class NoCachingTool extends AbstractSimpleFilterTool {

	private static int order = 100;

	public NoCachingTool() {
		super(CharlesContext.getInstance().getBundle().getString("tools.NoCaching.name"));
	}

	@Override
	public KeyStroke getAccelerator() {
		// Shortcut: the platform menu key plus Shift plus N.
		return KeyStroke.getKeyStroke(KeyEvent.VK_N, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | ActionEvent.SHIFT_MASK);
	}

	@Override
	protected final CharlesToolFilter createFilter() {
		return new NoCachingFilter(this);
	}

	@Override
	protected final String getBlurb() {
		return ctx.getBundle().getString("tools.NoCaching.blurb");
	}

	@Override
	protected final String getHelp() {
		return ctx.getBundle().getString("tools.NoCaching.help");
	}

}
