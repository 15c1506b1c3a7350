/*
 * Saved under the XStream alias selectedHostsTool, along with the switch kept by the superclass.
 * Each setter fires a property change carrying the old and new value.
 */
package com.xk72.charles.tools.lib;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.tools.AbstractEnabledToolConfiguration;

/**
 * The configuration of a tool that works on every location, or only on the selected ones.
 */
@XStreamAlias("selectedHostsTool")
public class SelectedHostsToolConfiguration extends AbstractEnabledToolConfiguration {

	private boolean useSelectedLocations;
	/**
	 * Starts empty rather than null, so getLocations().getLocationPatterns() works before anything
	 * is set.
	 */
	private LocationPatternConfiguration locations = new LocationPatternConfiguration();

	public boolean isUseSelectedLocations() {
		return useSelectedLocations;
	}

	public void setUseSelectedLocations(boolean useSelectedLocations) {
		boolean old = this.useSelectedLocations;
		this.useSelectedLocations = useSelectedLocations;
		firePropertyChange("useSelectedLocations", old, useSelectedLocations);
	}

	public LocationPatternConfiguration getLocations() {
		return locations;
	}

	/**
	 * The whole object is replaced; filters copy its patterns in their update, so they see a new
	 * list only after the next update.
	 */
	public void setLocations(LocationPatternConfiguration locations) {
		LocationPatternConfiguration old = this.locations;
		this.locations = locations;
		firePropertyChange("locations", old, locations);
	}

}
