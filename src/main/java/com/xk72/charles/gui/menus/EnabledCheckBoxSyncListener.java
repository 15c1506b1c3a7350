/*
 * Copies each "enabled" property change onto a check box menu item's selection, while keeping the
 * box's item listener from reacting to that change.
 */
package com.xk72.charles.gui.menus;

import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBoxMenuItem;

final class EnabledCheckBoxSyncListener implements PropertyChangeListener {
    private JCheckBoxMenuItem menuItem;
    private ItemListener listener;
    private ProxyMenu menu;

    EnabledCheckBoxSyncListener(ProxyMenu proxyMenu, JCheckBoxMenuItem jCheckBoxMenuItem, ItemListener itemListener) {
        this.menuItem = jCheckBoxMenuItem;
        this.listener = itemListener;
    }

    @Override // java.beans.PropertyChangeListener
    public final void propertyChange(PropertyChangeEvent event) {
        if (event.getPropertyName().equals("enabled")) {
            // Removing the listener around setSelected stops the programmatic update from being
            // treated as a user click that writes the value back to its source.
            this.menuItem.removeItemListener(this.listener);
            // Only a non-null Boolean works here, since the cast and unboxing throw on anything
            // else.
            this.menuItem.setSelected(((Boolean) event.getNewValue()).booleanValue());
            this.menuItem.addItemListener(this.listener);
        }
    }
}
