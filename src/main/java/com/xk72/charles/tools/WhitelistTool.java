/*
 * Whitelist tool: a location-selecting filter tool with its own settings panel and configuration
 * class. It counts as enabled whenever the configuration's tool-enabled flag is set, and its
 * filter is created in createFilter.
 */
package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.tools.lib.EnabledToolConfiguration;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class WhitelistTool extends AbstractLocationSelectingTool {

	private static int order = 60;

	public WhitelistTool() {
		super(CharlesContext.getInstance().getBundle().getString("tools.Whitelist.name"));
	}

	@Override
	public KeyStroke getAccelerator() {
		// Shortcut: the platform menu key plus Shift plus W.
		return KeyStroke.getKeyStroke(KeyEvent.VK_W, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | ActionEvent.SHIFT_MASK);
	}

	@Override
	public SettingsPanel getSettingsPanel() {
		return new WhitelistTool$MySettingsPanel(this, getName());
	}

	@Override
	public boolean hasSettingsPanel() {
		return true;
	}

	@Override
	public Class<? extends Configuration> getConfigurationClass() {
		return WhitelistTool$WhitelistConfiguration.class;
	}

	@Override
	protected final boolean isEnabledFor(EnabledToolConfiguration pc) {
		// Only the tool-enabled flag decides; no other part of the configuration is checked.
		return pc.isToolEnabled();
	}

	@Override
	protected final CharlesToolFilter createFilter() {
		return new WhitelistFilter(this, (byte) 0);
	}

}
