package com.xk72.charles.config;

import com.xk72.proxy.ProxySettings;

import java.util.HashMap;
import java.util.Map;

/**
 * The upstream proxies the proxy connects through, by scheme (ProxySettings.HTTP_SCHEME...), and
 * the hosts reached directly instead.
 */
public class ExternalProxyConfiguration extends AbstractConfiguration {

	/**
	 * Off by default. Turning it off keeps the settings and bypass hosts.
	 */
	private boolean enabled;
	/**
	 * There is no setter, so schemes are changed only through the map from getSettings; a HashMap
	 * keeps no scheme order.
	 */
	private Map<String, ProxySettings> settings = new HashMap<String, ProxySettings>();
	private LocationPatternConfiguration bypassHosts = new LocationPatternConfiguration();

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * The live map: a scheme with no entry has no upstream proxy.
	 */
	public Map<String, ProxySettings> getSettings() {
		return settings;
	}

	public LocationPatternConfiguration getBypassHosts() {
		return bypassHosts;
	}

	public void setBypassHosts(LocationPatternConfiguration bypassHosts) {
		this.bypassHosts = bypassHosts;
	}
}
