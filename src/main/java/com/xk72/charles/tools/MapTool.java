/*
 * Map tool: a filter tool configured by a list of source-to-destination mappings. useLocation
 * opens an edit form for a location. If CertificateMatcher.findMatch finds a mapping for it, that
 * mapping is edited in place; otherwise a new mapping with that source is offered. isUsingLocation
 * reports whether any mapping matches the location.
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

public class MapTool extends AbstractFilterTool implements LocationUsingTool {

	static final Logger LOG = Logger.getLogger(MapTool.class.getName());

	private static int order = 10;

	public MapTool() {
		super(CharlesContext.getInstance().getBundle().getString("tools.Map.name"));
	}

	@Override
	public KeyStroke getAccelerator() {
		// Shortcut: the platform menu key plus Shift plus M.
		return KeyStroke.getKeyStroke(KeyEvent.VK_M, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | ActionEvent.SHIFT_MASK);
	}

	@Override
	public SettingsPanel getSettingsPanel() {
		return new MapTool$MySettingsPanel(this, getName());
	}

	@Override
	public boolean hasSettingsPanel() {
		return true;
	}

	@Override
	public Class<? extends Configuration> getConfigurationClass() {
		return MapTool$MapConfiguration.class;
	}

	@Override
	protected final CharlesToolFilter createFilter() {
		return new MapFilter();
	}

	@Override
	public void useLocation(Location location) {
		final MapTool$MapConfiguration config = (MapTool$MapConfiguration) getToolConfiguration();
		final List<MapTool$MapConfiguration$MapMapping> mappings = config.getMappings();
		final MapTool$MapConfiguration$MapMapping existing = (MapTool$MapConfiguration$MapMapping) CertificateMatcher.findMatch(location, mappings, false);
		MapTool$MapFormPanel panel = new MapTool$MapFormPanel(null);
		if (existing != null) {
			// indexOf locates the slot by equals, so the saver replaces the first element equal to
			// the match.
			int index = mappings.indexOf(existing);
			panel.editDirect(existing, new MapMappingSaver(this, mappings, index, config));
		} else {
			// With no match there is no slot yet, so the new mapping goes to MapMappingAdder
			// instead of a saver.
			MapTool$MapConfiguration$MapMapping mapping = new MapTool$MapConfiguration$MapMapping();
			mapping.setSourceLocation(location);
			panel.editDirect(mapping, new MapMappingAdder(this, mappings, config));
		}
	}

	@Override
	public boolean isUsingLocation(Location location) {
		final List<MapTool$MapConfiguration$MapMapping> mappings = ((MapTool$MapConfiguration) getToolConfiguration()).getMappings();
		return CertificateMatcher.matches(location, mappings);
	}

}
