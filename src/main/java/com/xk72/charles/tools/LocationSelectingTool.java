package com.xk72.charles.tools;

import com.xk72.net.Location;

/**
 * A tool that applies to the locations selected for it, which can be added and removed from a
 * session.
 */
public interface LocationSelectingTool {

	String getName();

	/**
	 * After selectLocation this holds for that location, and after deselectLocation it no longer
	 * does.
	 */
	boolean isSelectingLocation(Location location);

	void selectLocation(Location location);

	void deselectLocation(Location location);

	/**
	 * Switches the tool on for its selected locations only.
	 */
	void activatePreferSelectedHosts();

}
