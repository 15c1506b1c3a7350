package com.xk72.charles.gui.navigator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class HighlightSettingListener
implements PropertyChangeListener {
    private TreeNavigator navigator;

    HighlightSettingListener(TreeNavigator treeNavigator) {
        this.navigator = treeNavigator;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        // Assumes the new value is a non-null Boolean; null would throw on unboxing.
        boolean enabled = (Boolean)propertyChangeEvent.getNewValue();
        this.navigator.tree.setHighlightingEnabled(enabled);
    }
}
