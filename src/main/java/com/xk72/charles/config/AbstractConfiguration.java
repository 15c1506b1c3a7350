package com.xk72.charles.config;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * A configuration that tells listeners when one of its properties is set to a different value.
 */
public abstract class AbstractConfiguration implements Configuration {

	/**
	 * Listeners are not saved with the configuration, so this is created on first use, also after
	 * loading.
	 */
	private transient PropertyChangeSupport changeSupport;

	/**
	 * Synchronized so two threads arriving at once cannot each create a support and lose the
	 * other's listeners.
	 */
	private synchronized PropertyChangeSupport getChangeSupport() {
		if (changeSupport == null) {
			changeSupport = new PropertyChangeSupport(this);
		}
		return changeSupport;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		getChangeSupport().addPropertyChangeListener(listener);
	}

	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		getChangeSupport().addPropertyChangeListener(propertyName, listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		getChangeSupport().removePropertyChangeListener(listener);
	}

	/**
	 * Nothing is fired when both values are equal (and not null).
	 */
	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		PropertyChangeSupport support;
		// The field is read under the lock but the event is fired outside it, so listeners run
		// without holding this object's lock.
		synchronized (this) {
			support = changeSupport;
		}
		// With no listener ever added there is nothing to tell, so no support is created here.
		if (support != null) {
			support.firePropertyChange(propertyName, oldValue, newValue);
		}
	}
}
