/*
 * Holds the throttle numbers used for all throttled connections, the flag and host list that
 * narrow throttling to chosen hosts, and the user's presets next to the fixed built-in ones. A
 * setting taken in as the global one is always copied field by field, so a preset chosen from a
 * list is never changed through the global setting. A preset is a setting plus a name, and a
 * permanent preset is one whose constructor only this package can call.
 */
package com.xk72.charles.config;

import com.xk72.charles.lib.DefaultLocationMatch;
import com.xk72.net.Location;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * How connections are slowed down: one setting for all throttled connections, optionally only for
 * the listed hosts, and the presets the user saved.
 */
public class ThrottlingConfiguration extends AbstractConfiguration {

	/**
	 * The built-in presets, which cannot be removed.
	 */
	public static final List<ThrottlePreset> PRESETS = Collections.unmodifiableList(Arrays.<ThrottlePreset>asList(
			new PermanentThrottlePreset("56 kbps Modem", 56, 48, 95, 200),
			new PermanentThrottlePreset("256 kbps ISDN/DSL", 256, 64, 95, 120),
			new PermanentThrottlePreset("512 kbps ISDN/DSL", 512, 128, 95, 100),
			new PermanentThrottlePreset("3G", 1024, 128, 100, 100),
			new PermanentThrottlePreset("4G", 4096, 1024, 100, 50),
			new PermanentThrottlePreset("8 Mbps ADSL2", 8192, 1024, 95, 50),
			new PermanentThrottlePreset("32 Mbps VDSL", 32768, 5120, 95, 20),
			new PermanentThrottlePreset("100 Mbps Fibre", 102400, 51200, 95, 5)));

	/**
	 * Copies the first built-in preset (56 down, 48 up, 95 percent, 200 ms) into a plain
	 * ThrottleSetting, so editing the global setting leaves PRESETS untouched, and the name is not
	 * carried over.
	 */
	private ThrottleSetting globalThrottleSetting = new ThrottleSetting(PRESETS.get(0));
	/**
	 * When true only the hosts listed are throttled.
	 */
	private boolean selectedHosts;
	private ThrottleHosts hosts = new ThrottleHosts();
	/**
	 * The setter replaces this with the caller's own list, which is then shared rather than
	 * copied.
	 */
	private List<ThrottlePreset> customPresets = new ArrayList<ThrottlePreset>();

	/**
	 * Takes a copy of the setting as the one for all throttled connections.
	 */
	public void configure(ThrottleSetting setting) {
		// Because of the copy, a ThrottlePreset passed in comes back from getGlobalThrottleSetting
		// as a plain ThrottleSetting without its name, and later edits to the argument do not
		// reach this configuration.
		globalThrottleSetting = new ThrottleSetting(setting);
	}

	public ThrottleSetting getGlobalThrottleSetting() {
		return globalThrottleSetting;
	}

	public boolean isSelectedHosts() {
		return selectedHosts;
	}

	public void setSelectedHosts(boolean selectedHosts) {
		this.selectedHosts = selectedHosts;
	}

	public ThrottleHosts getHosts() {
		return hosts;
	}

	public List<ThrottlePreset> getCustomPresets() {
		return customPresets;
	}

	public void setCustomPresets(List<ThrottlePreset> customPresets) {
		this.customPresets = customPresets;
	}

	/**
	 * Bandwidths in kbps, utilisation in percent of the bandwidth, latency in milliseconds.
	 */
	public static class ThrottleSetting {
		private double bandwidthDownload;
		private double bandwidthUpload;
		/**
		 * Defaults to 100 so a setting made with the no-argument constructor uses the full
		 * bandwidth; the other fields start at zero.
		 */
		private int utilisationPercent = 100;
		private int latency;

		public ThrottleSetting() {
		}

		/**
		 * Copies only the four numbers; a null argument throws NullPointerException on the first
		 * read.
		 */
		public ThrottleSetting(ThrottleSetting setting) {
			bandwidthDownload = setting.bandwidthDownload;
			bandwidthUpload = setting.bandwidthUpload;
			utilisationPercent = setting.utilisationPercent;
			latency = setting.latency;
		}

		ThrottleSetting(double bandwidthDownload, double bandwidthUpload, int utilisationPercent, int latency) {
			this.bandwidthDownload = bandwidthDownload;
			this.bandwidthUpload = bandwidthUpload;
			this.utilisationPercent = utilisationPercent;
			this.latency = latency;
		}

		/**
		 * Compares the numbers only, not the name of a preset.
		 */
		public boolean contentEquals(ThrottleSetting other) {
			// Doubles are compared with ==, so 56.0 matches 56.0 but not a computed 55.99999; a
			// preset and a copy of it compare equal.
			return other != null && bandwidthDownload == other.bandwidthDownload && bandwidthUpload == other.bandwidthUpload
			       && utilisationPercent == other.utilisationPercent && latency == other.latency;
		}

		public double getBandwidthDownload() {
			return bandwidthDownload;
		}

		public void setBandwidthDownload(double bandwidthDownload) {
			this.bandwidthDownload = bandwidthDownload;
		}

		public double getBandwidthUpload() {
			return bandwidthUpload;
		}

		public void setBandwidthUpload(double bandwidthUpload) {
			this.bandwidthUpload = bandwidthUpload;
		}

		public int getUtilisationPercent() {
			return utilisationPercent;
		}

		public void setUtilisationPercent(int utilisationPercent) {
			this.utilisationPercent = utilisationPercent;
		}

		public int getLatency() {
			return latency;
		}

		public void setLatency(int latency) {
			this.latency = latency;
		}
	}

	public static class ThrottlePreset extends ThrottleSetting {
		private String name;

		public ThrottlePreset() {
		}

		ThrottlePreset(String name, double bandwidthDownload, double bandwidthUpload, int utilisationPercent, int latency) {
			super(bandwidthDownload, bandwidthUpload, utilisationPercent, latency);
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		/**
		 * The name, as shown in the list of presets.
		 */
		@Override
		public String toString() {
			// Null for a preset made with the no-argument constructor until setName is called.
			return name;
		}
	}

	/**
	 * A built-in preset.
	 */
	public static class PermanentThrottlePreset extends ThrottlePreset {
		/**
		 * Package-private, so only code in this package can create a permanent preset such as
		 * those in PRESETS.
		 */
		PermanentThrottlePreset(String name, double bandwidthDownload, double bandwidthUpload, int utilisationPercent, int latency) {
			super(name, bandwidthDownload, bandwidthUpload, utilisationPercent, latency);
		}
	}

	/**
	 * A host to throttle when only the selected hosts are.
	 */
	public static class ThrottleHost extends DefaultLocationMatch {
		public ThrottleHost() {
		}

		public ThrottleHost(Location location, boolean enabled) {
			super(location, enabled);
		}
	}

	public static class ThrottleHosts {
		private List<ThrottleHost> list = new ArrayList<ThrottleHost>();

		public List<ThrottleHost> getList() {
			return list;
		}

		public void setList(List<ThrottleHost> list) {
			this.list = list;
		}
	}
}
