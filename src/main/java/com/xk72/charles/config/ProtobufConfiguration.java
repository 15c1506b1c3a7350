package com.xk72.charles.config;

/**
 * How Protocol Buffers messages are shown and how long their descriptors are kept.
 */
public class ProtobufConfiguration extends AbstractConfiguration {

	/**
	 * False by default, so fields without a value are shown.
	 */
	private boolean hideUnvaluedFields;
	/**
	 * Descriptors are kept by default.
	 */
	private boolean cacheDescriptors = true;
	/**
	 * Milliseconds a descriptor fetched from a location is kept before it is fetched again.
	 */
	private long heuristicTTL = 60000L;

	public boolean isHideUnvaluedFields() {
		return hideUnvaluedFields;
	}

	public void setHideUnvaluedFields(boolean hideUnvaluedFields) {
		this.hideUnvaluedFields = hideUnvaluedFields;
	}

	public boolean isCacheDescriptors() {
		return cacheDescriptors;
	}

	public void setCacheDescriptors(boolean cacheDescriptors) {
		this.cacheDescriptors = cacheDescriptors;
	}

	/**
	 * In milliseconds; the default of 60000 is one minute.
	 */
	public long getHeuristicTTL() {
		return heuristicTTL;
	}

	public void setHeuristicTTL(long heuristicTTL) {
		this.heuristicTTL = heuristicTTL;
	}
}
