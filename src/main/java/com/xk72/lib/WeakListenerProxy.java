/*
 * Listener that forwards to a weakly held listener, so registering with a configuration does not
 * keep that listener reachable. Once it has been collected, the next event unregisters this proxy
 * from the configuration.
 */
package com.xk72.lib;

import com.xk72.charles.config.AbstractConfiguration;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;

public final class WeakListenerProxy implements PropertyChangeListener {
    private final AbstractConfiguration configuration;
    private final WeakReference<PropertyChangeListener> listenerRef;

    public WeakListenerProxy(AbstractConfiguration configuration, PropertyChangeListener listener) {
        this.configuration = configuration;
        // The caller must keep its own strong reference to the listener, or it may be collected
        // and stop receiving events.
        listenerRef = new WeakReference(listener);
    }

    public final void propertyChange(PropertyChangeEvent event) {
        PropertyChangeListener listener = listenerRef.get();
        if (listener != null)
            listener.propertyChange(event);
        else
            configuration.removePropertyChangeListener(this);
    }
}
