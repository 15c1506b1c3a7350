/*
 * Map Local tool. It stores a MapLocalConfiguration, creates the MapLocalFilter that answers
 * matching requests from local files, and lets a location picked in a session be mapped.
 * useLocation opens a form on the mapping that matches, or on a new one. The callback it passes
 * writes the result into the configuration's live mapping list.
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
import java.util.List;
import java.util.logging.Logger;

import javax.swing.KeyStroke;

/**
 * Tool holding a list of mappings from locations to local files, which answer those requests in
 * place of the remote server.
 */
public class MapLocalTool extends AbstractFilterTool implements LocationUsingTool {

	static final Logger LOG = Logger.getLogger(MapLocalTool.class.getName());

	public MapLocalTool() {
		super(CharlesContext.getInstance().getBundle().getString("tools.MapLocal.name"));
	}

	/**
	 * L together with Shift and the platform's menu shortcut key, which is Command on macOS and
	 * Control elsewhere.
	 */
	@Override
	public KeyStroke getAccelerator() {
		return KeyStroke.getKeyStroke(KeyEvent.VK_L, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | ActionEvent.SHIFT_MASK);
	}

	@Override
	public SettingsPanel getSettingsPanel() {
		return new MapLocalTool$MySettingsPanel(this, getName());
	}

	@Override
	public boolean hasSettingsPanel() {
		return true;
	}

	@Override
	public Class<? extends Configuration> getConfigurationClass() {
		return MapLocalTool$MapLocalConfiguration.class;
	}

	/**
	 * The filter does the per-exchange work and gets the configuration through
	 * CharlesToolFilter.update.
	 */
	@Override
	protected final CharlesToolFilter createFilter() {
		return new MapLocalFilter();
	}

	@Override
	public void useLocation(Location location) {
		final MapLocalTool$MapLocalConfiguration config = (MapLocalTool$MapLocalConfiguration) getToolConfiguration();
		final List<MapLocalTool$MapLocalConfiguration$MapLocalMapping> mappings = config.getMappings();
		// A mapping that already covers the location is edited rather than a second one added.
		final MapLocalTool$MapLocalConfiguration$MapLocalMapping existing = CertificateMatcher.findMatch(location, mappings, false);
		MapLocalTool$MapLocalFormPanel panel = new MapLocalTool$MapLocalFormPanel(null);
		if (existing != null) {
			// The saver gets the mapping's position in the live list, which is where the edited
			// mapping is written.
			panel.editDirect(existing, new MapLocalMappingSaver(this, mappings, mappings.indexOf(existing), config));
		} else {
			// Only the source is set, so the destination stays null until the form is saved.
			// MapMappingAdder then appends the mapping, switches the tool on, calls update and
			// saves the configuration.
			MapLocalTool$MapLocalConfiguration$MapLocalMapping mapping = new MapLocalTool$MapLocalConfiguration$MapLocalMapping();
			mapping.setSourceLocation(location);
			panel.editDirect(mapping, new MapMappingAdder<MapLocalTool$MapLocalConfiguration$MapLocalMapping>(this, mappings, config));
		}
	}

	@Override
	public boolean isUsingLocation(Location location) {
		return CertificateMatcher.matches(location, ((MapLocalTool$MapLocalConfiguration) getToolConfiguration()).getMappings());
	}

}
