package com.xk72.charles.config;

import com.thoughtworks.xstream.XStreamException;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.lib.ErrorMessages;
import com.xk72.util.XmlObjectFiles;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Copies chosen sections of the configuration into an export file and back into a configuration.
 * Each section is an Option; its display name is also the name it has in the export.
 */
public final class ConfigurationImportExport {

	private static final ConfigurationImportExport instance = new ConfigurationImportExport();

	/**
	 * Proxy sections first, then the tools, then the preferences.
	 */
	private final List<Option<?>> options = Collections.unmodifiableList(Arrays.<Option<?>>asList(
			new Option<ProxyConfiguration>("Proxy Settings", CharlesConfiguration::getProxyConfiguration, CharlesConfiguration::setProxyConfiguration),
			new Option<RecordingConfiguration>("Recording Settings", CharlesConfiguration::getRecordingConfiguration, CharlesConfiguration::setRecordingConfiguration),
			new Option<AccessControlConfiguration>("Access Control", CharlesConfiguration::getAccessControlConfiguration, CharlesConfiguration::setAccessControlConfiguration),
			new Option<ExternalProxyConfiguration>("External Proxy Settings", CharlesConfiguration::getExternalProxyConfiguration, CharlesConfiguration::setExternalProxyConfiguration),
			new Option<ThrottlingConfiguration>("Throttle Settings", CharlesConfiguration::getThrottlingConfiguration, CharlesConfiguration::setThrottlingConfiguration),
			new Option<ClientSSLCertificatesConfiguration>("Client SSL Certificates", CharlesConfiguration::getClientSSLCertificatesConfiguration, CharlesConfiguration::setClientSSLCertificatesConfiguration),
			new Option<FocusConfiguration>("Focused Hosts", CharlesConfiguration::getFocusConfiguration, CharlesConfiguration::setFocusConfiguration),
			new Option<ToolConfiguration>("Tools", CharlesConfiguration::getToolConfiguration, ConfigurationImportExport::mergeTools),
			new Option<UserInterfaceConfiguration>("User Interface", CharlesConfiguration::getUserInterfaceConfiguration, CharlesConfiguration::setUserInterfaceConfiguration),
			new Option<StartupConfiguration>("Startup", CharlesConfiguration::getStartupConfiguration, CharlesConfiguration::setStartupConfiguration),
			new Option<ProtobufConfiguration>("Protocol Buffers", CharlesConfiguration::getProtobufConfiguration, CharlesConfiguration::setProtobufConfiguration),
			new Option<GistIntegrationConfiguration>("Gist Integration", CharlesConfiguration::getGistIntegrationConfiguration, CharlesConfiguration::setGistIntegrationConfiguration)));

	public static ConfigurationImportExport getInstance() {
		return instance;
	}

	public List<Option<?>> getOptions() {
		return options;
	}

	/**
	 * The option with the display name, else one for the tool of that name; a settings panel asks
	 * with its title.
	 */
	public Option<?> getOption(String displayName) {
		for (Option<?> option : options) {
			if (option.getDisplayName().equals(displayName)) {
				return option;
			}
		}
		// A name matching no option is taken as a tool name. A new Option is made on each call, so
		// options cannot be compared by identity.
		return new Option<Configuration>(displayName, c -> c.getToolConfiguration().getConfig(displayName),
				(c, tool) -> c.getToolConfiguration().createConfig(displayName, tool));
	}

	/**
	 * The options the export holds a section for.
	 */
	public List<Option<?>> getImportableOptions(CharlesExport export) {
		List<Option<?>> importable = new ArrayList<Option<?>>();
		for (Option<?> option : options) {
			// A null section means the export has none under this name.
			if (option.get(export) != null) {
				importable.add(option);
			}
		}
		return importable;
	}

	public static void exportConfiguration(CharlesConfiguration configuration, CharlesExport export, List<Option<?>> options) {
		for (Option<?> option : options) {
			// The display name is the key, so renaming an option stops older exports from being
			// read under it. Sections are put as returned, not copied.
			export.configurations.put(option.getDisplayName(), option.get(configuration));
		}
	}

	/**
	 * Options the export has no section for are left as they are.
	 */
	public static void importConfiguration(CharlesExport export, CharlesConfiguration configuration, List<Option<?>> options) {
		for (Option<?> option : options) {
			// Options are applied in list order.
			option.importFrom(export, configuration);
		}
	}

	/**
	 * Tools in the import replace those of the same name; other tools keep theirs.
	 */
	private static void mergeTools(CharlesConfiguration configuration, ToolConfiguration tools) {
		// Tools already in the configuration but absent from the import are left in place.
		for (Map.Entry<String, Configuration> entry : tools.getConfigs().entrySet()) {
			configuration.getToolConfiguration().createConfig(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Null, after telling the user why, when the file cannot be read or holds no export.
	 */
	public CharlesExport readExport(File file) {
		try {
			Object loaded = XmlObjectFiles.read(file);
			if (loaded instanceof CharlesExport) {
				return (CharlesExport) loaded;
			}
			// The error is reported and the method falls through to return null.
			CharlesContext.getInstance().error("Import Settings", file + " holds no exported settings.");
		} catch (IOException e) {
			CharlesContext.getInstance().error("Import Settings", "Failed to read settings from " + file + ": " + ErrorMessages.describe(e), e);
		} catch (XStreamException e) {
			CharlesContext.getInstance().error("Import Settings", file + " holds no exported settings.", e);
		}
		return null;
	}

	/**
	 * False, after telling the user why, when the file cannot be written.
	 */
	public static boolean writeExport(CharlesExport export, File file) {
		try {
			XmlObjectFiles.write(file, export);
			return true;
		} catch (IOException | XStreamException e) {
			CharlesContext.getInstance().error("Export Settings", "Failed to write settings to " + file + ": " + ErrorMessages.describe(e), e);
			return false;
		}
	}

	/**
	 * Sections of the configuration by option name.
	 */
	public static class CharlesExport {
		/**
		 * LinkedHashMap keeps sections in the order they were put, so they are written in option
		 * order.
		 */
		private Map<String, Configuration> configurations = new LinkedHashMap<String, Configuration>();
	}

	public static class Option<T extends Configuration> {
		private final String displayName;
		private final Function<CharlesConfiguration, T> getter;
		private final BiConsumer<CharlesConfiguration, T> setter;

		Option(String displayName, Function<CharlesConfiguration, T> getter, BiConsumer<CharlesConfiguration, T> setter) {
			this.displayName = displayName;
			this.getter = getter;
			this.setter = setter;
		}

		public String getDisplayName() {
			return displayName;
		}

		public T get(CharlesConfiguration configuration) {
			return getter.apply(configuration);
		}

		/**
		 * Null when the export has no section for this option.
		 */
		@SuppressWarnings("unchecked")
		public T get(CharlesExport export) {
			// The cast is unchecked. A section of another type under this name throws
			// ClassCastException only when it is used as T, for example on import.
			return (T) export.configurations.get(displayName);
		}

		void importFrom(CharlesExport export, CharlesConfiguration configuration) {
			T section = get(export);
			// A missing section leaves the configuration's own section untouched.
			if (section != null) {
				setter.accept(configuration, section);
			}
		}

		@Override
		public String toString() {
			return displayName;
		}
	}
}
