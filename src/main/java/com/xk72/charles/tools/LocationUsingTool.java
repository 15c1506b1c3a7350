package com.xk72.charles.tools;

import com.xk72.net.Location;

/**
 * A tool that can be handed a location from a session, for example to map it elsewhere.
 */
public interface LocationUsingTool {

	String getName();

	/**
	 * Edits the tool's entry for the location, or starts a new one for it.
	 */
	void useLocation(Location location);

	boolean isUsingLocation(Location location);

}
