package com.xk72.charles.config;

/**
 * Whether the proxy is set as the system's (or a browser's) proxy at startup, and for which
 * protocols.
 */
public class ProxyConfiguration$IntegrationConfiguration extends AbstractConfiguration {

	/**
	 * By default nothing is changed at startup and only HTTP is used; each platform and browser
	 * gets its own instance with these defaults.
	 */
	private boolean enableAtStartup;
	private boolean useHTTP = true;
	private boolean useSOCKS;

	public boolean isEnableAtStartup() {
		return enableAtStartup;
	}

	public void setEnableAtStartup(boolean enableAtStartup) {
		this.enableAtStartup = enableAtStartup;
	}

	public boolean isUseHTTP() {
		return useHTTP;
	}

	public void setUseHTTP(boolean useHTTP) {
		this.useHTTP = useHTTP;
	}

	public boolean isUseSOCKS() {
		return useSOCKS;
	}

	public void setUseSOCKS(boolean useSOCKS) {
		this.useSOCKS = useSOCKS;
	}
}
