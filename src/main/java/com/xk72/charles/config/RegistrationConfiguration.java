package com.xk72.charles.config;

/**
 * The name and key the user registered with; both null until registered.
 */
public class RegistrationConfiguration extends AbstractConfiguration {

	/**
	 * Stored as given; nothing here checks the key against the name.
	 */
	private String name;
	private String key;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
