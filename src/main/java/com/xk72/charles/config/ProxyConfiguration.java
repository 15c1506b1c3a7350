/*
 * Keeps the proxy's listening ports, SOCKS and transparent modes, SSL proxying choices, bypass
 * hosts and the per-platform integration settings as plain fields. None of its setters calls
 * firePropertyChange, so a value set here is stored without telling any listener. The getters for
 * the location list, the port array, the bypass list and the three integration objects return the
 * held objects themselves, so a caller that changes them changes this configuration in place.
 */
package com.xk72.charles.config;

import com.xk72.charles.ssl.CertificateConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The proxy's own ports and modes, SSL proxying, and how it is set as the system proxy.
 */
public class ProxyConfiguration extends AbstractConfiguration {

	/**
	 * Default HTTP proxy port; the SOCKS default below is the next port up, so the two defaults
	 * never collide.
	 */
	private int port = 8888;
	private boolean dynamicHTTPPort;
	private boolean transparentProxy;
	private boolean enableSOCKSProxy;
	private int SOCKSPort = 8889;
	private boolean dynamicSOCKSPort;
	private boolean enableSOCKSTransparentHTTPProxying = true;
	/**
	 * Whether 80, 443, 8080 and 8443 are proxied as HTTP over SOCKS, besides the listed ports.
	 */
	private boolean defaultSOCKSTransparentHTTPProxyPorts = true;
	/**
	 * Starts as an empty array rather than null, so a fresh configuration lists no extra ports and
	 * can be iterated without a null check.
	 */
	private int[] socksTransparentHTTPProxyPorts = new int[0];
	private boolean decryptSSL;
	/**
	 * Starts as an empty list of its own; setSSLLocations replaces the whole object rather than
	 * its contents.
	 */
	private LocationPatternConfiguration SSLLocations = new LocationPatternConfiguration();
	/**
	 * Null while the generated root certificate is used.
	 */
	private CertificateConfiguration SSLRootCertificate;
	/**
	 * Copied into an ArrayList because the list from Arrays.asList alone is fixed-size, and the
	 * live list that getBypassDomains returns would then reject add and remove.
	 */
	private List<String> bypassDomains = new ArrayList<String>(Arrays.asList("localhost", "127.0.0.1"));
	private String firefoxProfilePath;
	/**
	 * Each platform gets its own instance with that class's defaults (HTTP on, SOCKS off, not
	 * enabled at startup); with no setters, these objects stay the same for the life of this
	 * configuration.
	 */
	private ProxyConfiguration$IntegrationConfiguration windowsConfiguration = new ProxyConfiguration$IntegrationConfiguration();
	private ProxyConfiguration$IntegrationConfiguration macOSXConfiguration = new ProxyConfiguration$IntegrationConfiguration();
	private ProxyConfiguration$IntegrationConfiguration mozillaFirefoxConfiguration = new ProxyConfiguration$IntegrationConfiguration();

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public boolean isDynamicHTTPPort() {
		return dynamicHTTPPort;
	}

	public void setDynamicHTTPPort(boolean dynamicHTTPPort) {
		this.dynamicHTTPPort = dynamicHTTPPort;
	}

	public boolean isTransparentProxy() {
		return transparentProxy;
	}

	public void setTransparentProxy(boolean transparentProxy) {
		this.transparentProxy = transparentProxy;
	}

	public boolean isEnableSOCKSProxy() {
		return enableSOCKSProxy;
	}

	public void setEnableSOCKSProxy(boolean enableSOCKSProxy) {
		this.enableSOCKSProxy = enableSOCKSProxy;
	}

	public int getSOCKSPort() {
		return SOCKSPort;
	}

	public void setSOCKSPort(int SOCKSPort) {
		this.SOCKSPort = SOCKSPort;
	}

	public boolean isDynamicSOCKSPort() {
		return dynamicSOCKSPort;
	}

	public void setDynamicSOCKSPort(boolean dynamicSOCKSPort) {
		this.dynamicSOCKSPort = dynamicSOCKSPort;
	}

	public boolean isEnableSOCKSTransparentHTTPProxying() {
		return enableSOCKSTransparentHTTPProxying;
	}

	public void setEnableSOCKSTransparentHTTPProxying(boolean enableSOCKSTransparentHTTPProxying) {
		this.enableSOCKSTransparentHTTPProxying = enableSOCKSTransparentHTTPProxying;
	}

	public boolean isDefaultSOCKSTransparentHTTPProxyPorts() {
		return defaultSOCKSTransparentHTTPProxyPorts;
	}

	public void setDefaultSOCKSTransparentHTTPProxyPorts(boolean defaultSOCKSTransparentHTTPProxyPorts) {
		this.defaultSOCKSTransparentHTTPProxyPorts = defaultSOCKSTransparentHTTPProxyPorts;
	}

	/**
	 * Returns the array itself, not a copy, so writing an element changes the stored ports.
	 */
	public int[] getSocksTransparentHTTPProxyPorts() {
		return socksTransparentHTTPProxyPorts;
	}

	public void setSocksTransparentHTTPProxyPorts(int[] socksTransparentHTTPProxyPorts) {
		this.socksTransparentHTTPProxyPorts = socksTransparentHTTPProxyPorts;
	}

	public boolean isDecryptSSL() {
		return decryptSSL;
	}

	public void setDecryptSSL(boolean decryptSSL) {
		this.decryptSSL = decryptSSL;
	}

	public LocationPatternConfiguration getSSLLocations() {
		return SSLLocations;
	}

	/**
	 * Code that kept the previous object from getSSLLocations goes on holding the old list after
	 * this swap.
	 */
	public void setSSLLocations(LocationPatternConfiguration SSLLocations) {
		this.SSLLocations = SSLLocations;
	}

	public CertificateConfiguration getSSLRootCertificate() {
		return SSLRootCertificate;
	}

	public void setSSLRootCertificate(CertificateConfiguration SSLRootCertificate) {
		this.SSLRootCertificate = SSLRootCertificate;
	}

	/**
	 * Hosts that the system proxy settings leave out.
	 */
	public List<String> getBypassDomains() {
		return bypassDomains;
	}

	/**
	 * Null to look for Firefox's profiles in their usual place.
	 */
	public String getFirefoxProfilePath() {
		return firefoxProfilePath;
	}

	public void setFirefoxProfilePath(String firefoxProfilePath) {
		this.firefoxProfilePath = firefoxProfilePath;
	}

	public ProxyConfiguration$IntegrationConfiguration getWindowsConfiguration() {
		return windowsConfiguration;
	}

	public ProxyConfiguration$IntegrationConfiguration getMacOSXConfiguration() {
		return macOSXConfiguration;
	}

	public ProxyConfiguration$IntegrationConfiguration getMozillaFirefoxConfiguration() {
		return mozillaFirefoxConfiguration;
	}
}
