/*
 * Reflects a "proxyEnabled" boolean property onto a check box menu item, muting the box's item
 * listener during the update so the proxy state is not set again.
 */
package com.xk72.charles.gui.menus;

import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBoxMenuItem;

final class ProxyEnabledSyncListener implements PropertyChangeListener {
    private JCheckBoxMenuItem menuItem;
    private ItemListener listener;
    private ProxyMenu menu;

    ProxyEnabledSyncListener(ProxyMenu proxyMenu, JCheckBoxMenuItem jCheckBoxMenuItem, ItemListener itemListener) {
        this.menuItem = jCheckBoxMenuItem;
        this.listener = itemListener;
    }

    @Override // java.beans.PropertyChangeListener
    public final void propertyChange(PropertyChangeEvent event) {
        if (event.getPropertyName().equals("proxyEnabled")) {
            // Without the remove and add around setSelected, the listener would react to a change
            // that came from the proxy itself.
            this.menuItem.removeItemListener(this.listener);
            // Expects a non-null Boolean as the new value, because unboxing null throws.
            this.menuItem.setSelected(((Boolean) event.getNewValue()).booleanValue());
            this.menuItem.addItemListener(this.listener);
        }
    }
}
