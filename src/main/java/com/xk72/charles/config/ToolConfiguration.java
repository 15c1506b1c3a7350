package com.xk72.charles.config;

import java.util.HashMap;
import java.util.Map;

/**
 * The configuration of each tool, under the tool's name.
 */
public class ToolConfiguration extends AbstractConfiguration {

	private Map<String, Configuration> configs = new HashMap<String, Configuration>();

	/**
	 * Null when the tool has none yet.
	 */
	public synchronized Configuration getConfig(String name) {
		return configs.get(name);
	}

	/**
	 * Stores the configuration under the name, replacing any held before.
	 */
	public synchronized void createConfig(String name, Configuration configuration) {
		Configuration old = configs.put(name, configuration);
		// The old value is null the first time a name is stored; listeners are told under the
		// tool's name while the lock is held.
		firePropertyChange(name, old, configuration);
	}

	synchronized Map<String, Configuration> getConfigs() {
		// Returns a copy, so callers can iterate it while other threads add configurations.
		return new HashMap<String, Configuration>(configs);
	}
}
