/*
 * Mirror tool: a filter tool whose settings hold a save path and a set of selected locations. It
 * can be activated only once a save path is set. matchesSelectedLocations decides whether a
 * location falls within the tool's scope.
 */
package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.net.CertificateMatcher;
import com.xk72.net.Location;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.logging.Logger;

import javax.swing.KeyStroke;

public class MirrorTool extends AbstractFilterTool {

	static final Logger LOG = Logger.getLogger(MirrorTool.class.getName());

	private static int order = 200;

	public MirrorTool() {
		super(CharlesContext.getInstance().getBundle().getString("tools.Mirror.name"));
	}

	@Override
	public KeyStroke getAccelerator() {
		// Shortcut: the platform menu key plus Shift plus I.
		return KeyStroke.getKeyStroke(KeyEvent.VK_I, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | ActionEvent.SHIFT_MASK);
	}

	@Override
	public boolean isActivatable() {
		final MirrorTool$MirrorConfiguration pc = (MirrorTool$MirrorConfiguration) getToolConfiguration();
		// Only null blocks activation; an empty path string still counts as set.
		if (pc.getSavePath() != null) {
			return true;
		}
		return false;
	}

	@Override
	public SettingsPanel getSettingsPanel() {
		return new MirrorTool$MySettingsPanel(this, getName());
	}

	@Override
	public boolean hasSettingsPanel() {
		return true;
	}

	@Override
	protected final CharlesToolFilter createFilter() {
		return new MirrorFilter(this, (byte) 0);
	}

	@Override
	public Class<? extends Configuration> getConfigurationClass() {
		return MirrorTool$MirrorConfiguration.class;
	}

	protected final boolean matchesSelectedLocations(Location location) {
		final com.xk72.charles.tools.lib.SelectedHostsToolConfiguration config =
				(com.xk72.charles.tools.lib.SelectedHostsToolConfiguration) getToolConfiguration();
		// With selected locations off, every location matches; with it on, the location must match
		// one of the configured patterns.
		if (config.isUseSelectedLocations()) {
			return CertificateMatcher.matches(location, config.getLocations().getLocationPatterns());
		} else {
			return true;
		}
	}

}
