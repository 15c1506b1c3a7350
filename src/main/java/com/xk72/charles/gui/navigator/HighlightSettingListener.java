package com.xk72.charles.gui.navigator;

import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.lib.WeakTargetListener;

import java.beans.PropertyChangeEvent;

/**
 * The settings are shared, so they hold the navigator weakly and do not keep a closed frame's
 * tree alive.
 */
final class HighlightSettingListener
extends WeakTargetListener<TreeNavigator> {

    HighlightSettingListener(UserInterfaceConfiguration configuration, TreeNavigator treeNavigator) {
        super(configuration, treeNavigator);
    }

    @Override
    public final void onPropertyChange(TreeNavigator navigator, PropertyChangeEvent propertyChangeEvent) {
        // Assumes the new value is a non-null Boolean; null would throw on unboxing.
        boolean enabled = (Boolean)propertyChangeEvent.getNewValue();
        navigator.tree.setHighlightingEnabled(enabled);
    }
}
