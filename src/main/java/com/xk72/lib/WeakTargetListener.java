/*
 * Base for configuration listeners that act on a weakly held target. Subclasses implement
 * onPropertyChange, which runs only while the target is still reachable. After the target is
 * collected, the listener removes itself on the next event.
 */
package com.xk72.lib;

import com.xk72.charles.config.AbstractConfiguration;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;

public abstract class WeakTargetListener<T> implements PropertyChangeListener {
    private final AbstractConfiguration configuration;
    private final WeakReference<T> targetRef;

    public WeakTargetListener(AbstractConfiguration configuration, T target) {
        this.configuration = configuration;
        targetRef = new WeakReference(target);
    }

    /**
     * Receives a strong reference to the target that is valid for the duration of the call.
     */
    public abstract void onPropertyChange(T target, PropertyChangeEvent event);

    public void propertyChange(PropertyChangeEvent event) {
        T target = targetRef.get();
        if (target != null)
            onPropertyChange(target, event);
        else {
            configuration.removePropertyChangeListener(this);
        }
    }
}
