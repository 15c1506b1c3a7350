package com.xk72.charles.tools;

import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.lib.DefaultLocationMatch;
import com.xk72.charles.tools.lib.SelectedHostsToolConfiguration;
import com.xk72.net.CertificateHolder;
import com.xk72.net.CertificateMatcher;
import com.xk72.net.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * A filter tool whose configuration is a list of locations, to which locations can be added and
 * removed from a session.
 */
public abstract class AbstractLocationSelectingTool extends AbstractFilterTool implements LocationSelectingTool {

	protected AbstractLocationSelectingTool(String name) {
		super(name);
		((SelectedHostsToolConfiguration) getToolConfiguration()).addPropertyChangeListener(new SelectedHostsSyncListener(this));
	}

	private SelectedHostsToolConfiguration getSelectedHostsConfiguration() {
		return (SelectedHostsToolConfiguration) getToolConfiguration();
	}

	@Override
	public boolean isSelectingLocation(Location location) {
		return CertificateMatcher.matches(location, getSelectedHostsConfiguration().getLocations().getLocationPatterns());
	}

	/**
	 * A disabled entry for exactly this location is enabled again rather than a second one added.
	 * The list is replaced, not changed in place, so the configuration tells its listeners.
	 */
	@Override
	public void selectLocation(Location location) {
		SelectedHostsToolConfiguration config = getSelectedHostsConfiguration();
		// A copy, so the configuration's own list stays as it is until setLocations replaces it.
		List<CertificateHolder> patterns = new ArrayList<CertificateHolder>(config.getLocations().getLocationPatterns());
		CertificateHolder existing = CertificateMatcher.findMatch(location, patterns, false);
		// Unlike SslProxyingLocations, only a disabled exact entry is reused. Any other case
		// appends a new entry.
		if (existing != null && !existing.isEnabled() && location.equals(existing.getLocation())) {
			existing.setEnabled(true);
		} else {
			patterns.add(new DefaultLocationMatch(location));
		}
		config.setLocations(new LocationPatternConfiguration(patterns));
		// The filter is brought in line with the new list first, and only then is the
		// configuration saved.
		update();
		ctx.saveConfig();
	}

	/**
	 * Removes every enabled entry that covers the location, so it is no longer selected.
	 */
	@Override
	public void deselectLocation(Location location) {
		SelectedHostsToolConfiguration config = getSelectedHostsConfiguration();
		List<CertificateHolder> patterns = new ArrayList<CertificateHolder>(config.getLocations().getLocationPatterns());
		// The matches come from the copy, so removeAll takes them out of that same list.
		patterns.removeAll(CertificateMatcher.findMatching(location, patterns));
		config.setLocations(new LocationPatternConfiguration(patterns));
		update();
		ctx.saveConfig();
	}

	@Override
	public void activatePreferSelectedHosts() {
		// Location selection is set before the switch, so the filter is already limited when
		// activate puts it in.
		getSelectedHostsConfiguration().setUseSelectedLocations(true);
		activate(true);
		ctx.saveConfig();
	}

}
