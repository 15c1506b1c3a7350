/*
 * The root of all settings: one object per section, plus loading and saving the whole set as XML
 * through XmlObjectFiles. load turns a missing file into defaults and any read or parse failure
 * into an IOException. save writes a temporary file beside the target and renames it over the old
 * one. Each setter keeps the old section, swaps in the new one and passes both to
 * firePropertyChange, which reaches listeners only once one has been added. The reverse proxy,
 * port forwarding, tool and registration sections have getters but no setters, so this class fires
 * no event for them.
 */
package com.xk72.charles.config;

import com.thoughtworks.xstream.XStreamException;
import com.xk72.util.XmlObjectFiles;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * All the settings, saved as one XML file: the path in the system property charles.config (the
 * -config option), else .charles.config in the user's home folder. Setting a section tells
 * listeners of the property named after it, e.g. "userInterfaceConfiguration".
 */
public class CharlesConfiguration extends AbstractConfiguration {

	/**
	 * Each section starts with its defaults, so on a configuration made with new every getter
	 * returns a section rather than null.
	 */
	private ProxyConfiguration proxyConfiguration = new ProxyConfiguration();
	private RecordingConfiguration recordingConfiguration = new RecordingConfiguration();
	private ThrottlingConfiguration throttlingConfiguration = new ThrottlingConfiguration();
	private AccessControlConfiguration accessControlConfiguration = new AccessControlConfiguration();
	private ExternalProxyConfiguration externalProxyConfiguration = new ExternalProxyConfiguration();
	private ReverseProxyConfiguration reverseProxyConfiguration = new ReverseProxyConfiguration();
	private PortForwardingConfiguration portForwardingConfiguration = new PortForwardingConfiguration();
	private ClientSSLCertificatesConfiguration clientSSLCertificatesConfiguration = new ClientSSLCertificatesConfiguration();
	private FocusConfiguration focusConfiguration = new FocusConfiguration();
	private ToolConfiguration toolConfiguration = new ToolConfiguration();
	private UserInterfaceConfiguration userInterfaceConfiguration = new UserInterfaceConfiguration();
	private StartupConfiguration startupConfiguration = new StartupConfiguration();
	private ProtobufConfiguration protobufConfiguration = new ProtobufConfiguration();
	private GistIntegrationConfiguration gistIntegrationConfiguration = new GistIntegrationConfiguration();
	private RegistrationConfiguration registrationConfiguration = new RegistrationConfiguration();

	/**
	 * A set charles.config takes precedence over the home folder. A relative value such as c.xml
	 * resolves against the working directory.
	 */
	public static File getConfigFile() {
		String path = System.getProperty("charles.config");
		return path != null ? new File(path) : new File(System.getProperty("user.home"), ".charles.config");
	}

	/**
	 * A missing file gives the defaults; a file that cannot be read as a configuration throws.
	 */
	public static CharlesConfiguration load(File file) throws IOException {
		// Only a missing file falls back to defaults; an empty or damaged file still goes to the
		// reader and fails below.
		if (!file.exists()) {
			return new CharlesConfiguration();
		}
		try {
			Object loaded = XmlObjectFiles.read(file);
			// A well-formed file of another type, such as a CharlesExport, is rejected here with
			// an IOException instead of failing later with a ClassCastException.
			if (loaded instanceof CharlesConfiguration) {
				return (CharlesConfiguration) loaded;
			}
			throw new IOException(file + " does not hold a configuration");
		} catch (XStreamException e) {
			throw new IOException("Failed to read the configuration from " + file + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Writes beside the file first and then replaces it, so a failed save leaves the old file.
	 */
	public synchronized void save(File file) throws IOException {
		// getAbsoluteFile gives a bare name like c.xml a parent (the working folder) instead of
		// null. mkdirs lets a -config path point into a folder that does not yet exist.
		File parent = file.getAbsoluteFile().getParentFile();
		parent.mkdirs();
		// The temporary file sits in the target's own folder, so the move below is a rename within
		// one file system.
		File temp = File.createTempFile("config", ".tmp", parent);
		try {
			XmlObjectFiles.write(temp, this);
			// REPLACE_EXISTING is needed because the target usually exists from the previous save;
			// without it the move would fail.
			Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (XStreamException e) {
			throw new IOException("Failed to write the configuration to " + file + ": " + e.getMessage(), e);
		} finally {
			// After a successful move the temporary path no longer exists and this delete does
			// nothing. After a failure it removes the partial file.
			temp.delete();
		}
	}

	public ProxyConfiguration getProxyConfiguration() {
		return proxyConfiguration;
	}

	public void setProxyConfiguration(ProxyConfiguration proxyConfiguration) {
		// The old value is read before the swap so listeners receive both. Setting the same
		// section object again fires nothing, because equal values are skipped.
		ProxyConfiguration old = this.proxyConfiguration;
		this.proxyConfiguration = proxyConfiguration;
		firePropertyChange("proxyConfiguration", old, proxyConfiguration);
	}

	public RecordingConfiguration getRecordingConfiguration() {
		return recordingConfiguration;
	}

	public void setRecordingConfiguration(RecordingConfiguration recordingConfiguration) {
		RecordingConfiguration old = this.recordingConfiguration;
		this.recordingConfiguration = recordingConfiguration;
		firePropertyChange("recordingConfiguration", old, recordingConfiguration);
	}

	public ThrottlingConfiguration getThrottlingConfiguration() {
		return throttlingConfiguration;
	}

	public void setThrottlingConfiguration(ThrottlingConfiguration throttlingConfiguration) {
		ThrottlingConfiguration old = this.throttlingConfiguration;
		this.throttlingConfiguration = throttlingConfiguration;
		firePropertyChange("throttlingConfiguration", old, throttlingConfiguration);
	}

	public AccessControlConfiguration getAccessControlConfiguration() {
		return accessControlConfiguration;
	}

	public void setAccessControlConfiguration(AccessControlConfiguration accessControlConfiguration) {
		AccessControlConfiguration old = this.accessControlConfiguration;
		this.accessControlConfiguration = accessControlConfiguration;
		firePropertyChange("accessControlConfiguration", old, accessControlConfiguration);
	}

	public ExternalProxyConfiguration getExternalProxyConfiguration() {
		return externalProxyConfiguration;
	}

	public void setExternalProxyConfiguration(ExternalProxyConfiguration externalProxyConfiguration) {
		ExternalProxyConfiguration old = this.externalProxyConfiguration;
		this.externalProxyConfiguration = externalProxyConfiguration;
		firePropertyChange("externalProxyConfiguration", old, externalProxyConfiguration);
	}

	public ReverseProxyConfiguration getReverseProxyConfiguration() {
		return reverseProxyConfiguration;
	}

	/**
	 * Neither this section nor reverse proxy is among ConfigurationImportExport's options, so they
	 * are never exported or imported.
	 */
	public PortForwardingConfiguration getPortForwardingConfiguration() {
		return portForwardingConfiguration;
	}

	public ClientSSLCertificatesConfiguration getClientSSLCertificatesConfiguration() {
		return clientSSLCertificatesConfiguration;
	}

	public void setClientSSLCertificatesConfiguration(ClientSSLCertificatesConfiguration clientSSLCertificatesConfiguration) {
		ClientSSLCertificatesConfiguration old = this.clientSSLCertificatesConfiguration;
		this.clientSSLCertificatesConfiguration = clientSSLCertificatesConfiguration;
		firePropertyChange("clientSSLCertificatesConfiguration", old, clientSSLCertificatesConfiguration);
	}

	public FocusConfiguration getFocusConfiguration() {
		return focusConfiguration;
	}

	public void setFocusConfiguration(FocusConfiguration focusConfiguration) {
		FocusConfiguration old = this.focusConfiguration;
		this.focusConfiguration = focusConfiguration;
		firePropertyChange("focusConfiguration", old, focusConfiguration);
	}

	/**
	 * Imports go through ConfigurationImportExport.mergeTools, which adds tools by name instead of
	 * replacing this object.
	 */
	public ToolConfiguration getToolConfiguration() {
		return toolConfiguration;
	}

	public UserInterfaceConfiguration getUserInterfaceConfiguration() {
		return userInterfaceConfiguration;
	}

	public void setUserInterfaceConfiguration(UserInterfaceConfiguration userInterfaceConfiguration) {
		UserInterfaceConfiguration old = this.userInterfaceConfiguration;
		this.userInterfaceConfiguration = userInterfaceConfiguration;
		firePropertyChange("userInterfaceConfiguration", old, userInterfaceConfiguration);
	}

	public StartupConfiguration getStartupConfiguration() {
		return startupConfiguration;
	}

	public void setStartupConfiguration(StartupConfiguration startupConfiguration) {
		StartupConfiguration old = this.startupConfiguration;
		this.startupConfiguration = startupConfiguration;
		firePropertyChange("startupConfiguration", old, startupConfiguration);
	}

	public ProtobufConfiguration getProtobufConfiguration() {
		return protobufConfiguration;
	}

	public void setProtobufConfiguration(ProtobufConfiguration protobufConfiguration) {
		ProtobufConfiguration old = this.protobufConfiguration;
		this.protobufConfiguration = protobufConfiguration;
		firePropertyChange("protobufConfiguration", old, protobufConfiguration);
	}

	public GistIntegrationConfiguration getGistIntegrationConfiguration() {
		return gistIntegrationConfiguration;
	}

	public void setGistIntegrationConfiguration(GistIntegrationConfiguration gistIntegrationConfiguration) {
		GistIntegrationConfiguration old = this.gistIntegrationConfiguration;
		this.gistIntegrationConfiguration = gistIntegrationConfiguration;
		firePropertyChange("gistIntegrationConfiguration", old, gistIntegrationConfiguration);
	}

	/**
	 * Registration is not one of ConfigurationImportExport's options, so exporting or importing
	 * settings never touches it.
	 */
	public RegistrationConfiguration getRegistrationConfiguration() {
		return registrationConfiguration;
	}
}
