/*
 * Reflects a boolean throttling property onto a menu item: the item is selected and labelled to
 * stop throttling when true, and cleared and labelled to start throttling when false.
 */
package com.xk72.charles.gui.menus;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JMenuItem;

final class ThrottlingListener implements PropertyChangeListener {
    private JMenuItem menuItem;
    private ProxyMenu menu;

    ThrottlingListener(ProxyMenu proxyMenu, JMenuItem jMenuItem) {
        this.menuItem = jMenuItem;
    }

    @Override // java.beans.PropertyChangeListener
    public final void propertyChange(PropertyChangeEvent event) {
        // No property name is checked, so any Boolean event changes the item. A null or
        // non-Boolean value would throw here.
        boolean newValue = ((Boolean) event.getNewValue()).booleanValue();
        this.menuItem.setSelected(newValue);
        if (newValue) {
            this.menuItem.setText("Stop Throttling");
        } else {
            this.menuItem.setText("Start Throttling");
        }
    }
}
