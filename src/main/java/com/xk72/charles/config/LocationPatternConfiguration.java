package com.xk72.charles.config;

import com.xk72.net.CertificateHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of location patterns, each enabled or not, such as the hosts to record or to ignore.
 */
public class LocationPatternConfiguration extends AbstractConfiguration {

	/**
	 * Patterns stay in the order they were added, duplicates are kept, and remove and contains go
	 * by equals.
	 */
	private List<CertificateHolder> locationPatterns = new ArrayList<CertificateHolder>();

	public LocationPatternConfiguration() {
	}

	/**
	 * Copies the given list, so later changes to it do not reach this configuration.
	 */
	public LocationPatternConfiguration(List<? extends CertificateHolder> locationPatterns) {
		this.locationPatterns = new ArrayList<CertificateHolder>(locationPatterns);
	}

	/**
	 * The live list: changes to it change the configuration.
	 */
	public List<CertificateHolder> getLocationPatterns() {
		// Edits made through this list notify no listener; only add and remove do.
		return locationPatterns;
	}

	public void add(CertificateHolder pattern) {
		locationPatterns.add(pattern);
		// The old value is null because the new value is the same list object that was changed.
		firePropertyChange("locationPatterns", null, locationPatterns);
	}

	/**
	 * Removes the first pattern equal to the given one.
	 */
	public boolean remove(CertificateHolder pattern) {
		boolean removed = locationPatterns.remove(pattern);
		if (removed) {
			firePropertyChange("locationPatterns", null, locationPatterns);
		}
		return removed;
	}

	public boolean contains(CertificateHolder pattern) {
		return locationPatterns.contains(pattern);
	}
}
