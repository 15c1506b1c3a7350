/*
 * Mirrors an "enabled" boolean property onto a check box menu item's selected state, without
 * re-running the box's own item listener.
 */
package com.xk72.charles.gui.menus;

import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBoxMenuItem;

final class CheckBoxEnabledSyncListener implements PropertyChangeListener {
    private JCheckBoxMenuItem menuItem;
    private ItemListener listener;
    private ProxyMenu menu;

    CheckBoxEnabledSyncListener(ProxyMenu proxyMenu, JCheckBoxMenuItem jCheckBoxMenuItem, ItemListener itemListener) {
        this.menuItem = jCheckBoxMenuItem;
        this.listener = itemListener;
    }

    @Override // java.beans.PropertyChangeListener
    public final void propertyChange(PropertyChangeEvent event) {
        if (event.getPropertyName().equals("enabled")) {
            // The item listener is detached before setSelected and attached again after it, so a
            // change that came from the model doesn't fire the listener and push the same value
            // back.
            this.menuItem.removeItemListener(this.listener);
            // The new value must be a non-null Boolean, because a null would throw on unboxing.
            this.menuItem.setSelected(((Boolean) event.getNewValue()).booleanValue());
            this.menuItem.addItemListener(this.listener);
        }
    }
}
