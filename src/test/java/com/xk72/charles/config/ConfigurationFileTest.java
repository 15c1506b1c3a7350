/*
 * Checks the configuration file round trip and the import and export of configuration sections.
 * changed builds a configuration that differs from the defaults in several sections. One test
 * saves and reloads it and compares it field by field. Another checks the defaults for a missing
 * file, the rejection of an unreadable one and how the config file location is chosen. The third
 * exports two sections and imports them into a fresh configuration.
 */
package com.xk72.charles.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xk72.charles.lib.DefaultLocationMatch;
import com.xk72.charles.lib.IPRange;
import com.xk72.net.Location;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigurationFileTest {

	@TempDir
	File dir;

	/**
	 * Each call returns a new configuration with values chosen away from the defaults, such as
	 * port 9999 against the default 8888, so a reload that fell back to defaults would fail the
	 * comparisons.
	 */
	private static CharlesConfiguration changed() throws Exception {
		CharlesConfiguration configuration = new CharlesConfiguration();
		configuration.getProxyConfiguration().setPort(9999);
		configuration.getProxyConfiguration().getSSLLocations().add(new DefaultLocationMatch(new Location("https", "*.test", 443)));
		// This value is in the recording section, which the export test includes, so it also
		// reappears in the imported configuration.
		configuration.getRecordingConfiguration().setMaxTransactions(500);
		configuration.getAccessControlConfiguration().getIpRanges().add(new IPRange("192.168.2.0/24"));
		ThrottlingConfiguration.ThrottlePreset preset = new ThrottlingConfiguration.ThrottlePreset();
		preset.setName("Slow");
		preset.setLatency(900);
		configuration.getThrottlingConfiguration().getCustomPresets().add(preset);
		configuration.getUserInterfaceConfiguration().setIntProperty("split", 42);
		configuration.getUserInterfaceConfiguration().changeWarned("seen", true);
		configuration.getPortForwardingConfiguration().setEnabled(true);
		// A UDP forward, so the reload checks that the UDP flag survives as well as the host and
		// port.
		configuration.getPortForwardingConfiguration().getPortForwards().add(new PortForwardingConfiguration.PortForward(5353, "dns.test", 53, true));
		return configuration;
	}

	@Test
	void savedConfigurationLoadsBackTheSame() throws Exception {
		File file = new File(dir, "proxy.config");
		changed().save(file);
		CharlesConfiguration loaded = CharlesConfiguration.load(file);

		assertEquals(9999, loaded.getProxyConfiguration().getPort());
		assertEquals("*.test", loaded.getProxyConfiguration().getSSLLocations().getLocationPatterns().get(0).getLocation().getHost());
		assertEquals(500, loaded.getRecordingConfiguration().getMaxTransactions());
		assertEquals("192.168.2.0/24", loaded.getAccessControlConfiguration().getIpRanges().get(0).toString());
		assertEquals("Slow", loaded.getThrottlingConfiguration().getCustomPresets().get(0).getName());
		assertEquals(900, loaded.getThrottlingConfiguration().getCustomPresets().get(0).getLatency());
		assertEquals(42, loaded.getUserInterfaceConfiguration().getIntProperty("split", 0));
		assertTrue(loaded.getUserInterfaceConfiguration().alreadyWarned("seen"));
		assertTrue(loaded.getPortForwardingConfiguration().isEnabled());
		assertEquals("dns.test", loaded.getPortForwardingConfiguration().getPortForwards().get(0).getRemoteHost());
		assertTrue(loaded.getPortForwardingConfiguration().getPortForwards().get(0).isUdp());
		// untouched values keep their defaults
		assertEquals(-1, loaded.getRecordingConfiguration().getMaxWebSocketMessages());
	}

	@Test
	void missingFileGivesDefaultsAndBadFileFails() throws Exception {
		// A file that does not exist is not an error: load returns defaults, port 8888 among them.
		CharlesConfiguration defaults = CharlesConfiguration.load(new File(dir, "none.config"));
		assertEquals(8888, defaults.getProxyConfiguration().getPort());
		assertTrue(defaults.getStartupConfiguration().isNewSession());
		assertNull(defaults.getRegistrationConfiguration().getName());

		File bad = new File(dir, "bad.config");
		// Well-formed XML that is not a configuration must make load throw IOException rather than
		// return a configuration.
		Files.write(bad.toPath(), "<java.lang.ProcessBuilder/>".getBytes());
		assertThrows(IOException.class, () -> CharlesConfiguration.load(bad));

		String old = System.setProperty("charles.config", bad.getPath());
		try {
			// When the charles.config property is set, it decides the file; once it is cleared,
			// the file is .charles.config in the user's home folder.
			assertEquals(bad, CharlesConfiguration.getConfigFile());
		} finally {
			System.clearProperty("charles.config");
		}
		assertEquals(new File(System.getProperty("user.home"), ".charles.config"), CharlesConfiguration.getConfigFile());
	}

	@Test
	void exportedSectionsImportIntoAnotherConfiguration() throws Exception {
		ConfigurationImportExport importExport = ConfigurationImportExport.getInstance();
		ConfigurationImportExport.CharlesExport export = new ConfigurationImportExport.CharlesExport();
		ConfigurationImportExport.exportConfiguration(changed(), export,
				Arrays.asList(importExport.getOption("Proxy Settings"), importExport.getOption("Recording Settings")));
		File file = new File(dir, "export.xml");
		assertTrue(ConfigurationImportExport.writeExport(export, file));

		ConfigurationImportExport.CharlesExport read = importExport.readExport(file);
		assertEquals(Arrays.asList(importExport.getOption("Proxy Settings"), importExport.getOption("Recording Settings")),
				importExport.getImportableOptions(read));
		CharlesConfiguration other = new CharlesConfiguration();
		// Every option is offered on import, yet only the sections present in the export are
		// applied, so the warned flag stays unset in the new configuration.
		ConfigurationImportExport.importConfiguration(read, other, importExport.getOptions());
		assertEquals(9999, other.getProxyConfiguration().getPort());
		assertEquals(500, other.getRecordingConfiguration().getMaxTransactions());
		assertFalse(other.getUserInterfaceConfiguration().alreadyWarned("seen"));
		// Reading an export file that does not exist gives null, not an exception.
		assertNull(importExport.readExport(new File(dir, "none.xml")));
	}
}
