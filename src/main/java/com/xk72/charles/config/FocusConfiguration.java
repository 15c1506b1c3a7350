package com.xk72.charles.config;

/**
 * The hosts that the session windows put in focus.
 */
public class FocusConfiguration extends AbstractConfiguration {

	private LocationPatternConfiguration hosts = new LocationPatternConfiguration();

	/**
	 * No setter: the patterns are changed in place through the returned object.
	 */
	public LocationPatternConfiguration getHosts() {
		return hosts;
	}
}
