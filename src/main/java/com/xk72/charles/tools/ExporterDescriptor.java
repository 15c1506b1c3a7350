/*
 * Describes one session exporter by its class, display name and key, and creates new exporter
 * instances by reflection on demand. Descriptors compare and hash by key alone, so two descriptors
 * with the same key but different classes or names are equal.
 */
package com.xk72.charles.tools;

import com.xk72.charles.export.SessionExporter;

final class ExporterDescriptor {

	private final Class<? extends SessionExporter> exporterClass;
	private final String name;
	private final String key;

	public ExporterDescriptor(Class<? extends SessionExporter> exporterClass, String name, String key) {
		this.exporterClass = exporterClass;
		this.name = name;
		this.key = key;
	}

	@Override
	public final String toString() {
		// Gives the display name, which is what Swing list and combo box renderers show by
		// default.
		return name;
	}

	public final String getKey() {
		return key;
	}

	public final SessionExporter newExporter() {
		try {
			// Each call builds a fresh instance through the no-arg constructor; reflection
			// failures are rethrown as unchecked RuntimeExceptions.
			return exporterClass.newInstance();
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((key == null) ? 0 : key.hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ExporterDescriptor other = (ExporterDescriptor) obj;
		if (key == null) {
			if (other.key != null)
				return false;
		} else if (!key.equals(other.key))
			return false;
		return true;
	}

}
