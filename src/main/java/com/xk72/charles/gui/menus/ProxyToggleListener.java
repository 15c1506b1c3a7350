/*
 * Drives the proxy manager's enabled flag from a check box. Selection turns the proxy on only if
 * it is off, and any other state change turns it off.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.CharlesContext;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ProxyToggleListener implements ItemListener {
    private CharlesContext context;
    private ProxyMenu menu;

    ProxyToggleListener(ProxyMenu proxyMenu, CharlesContext charlesContext) {
        this.context = charlesContext;
    }

    @Override // java.awt.event.ItemListener
    public final void itemStateChanged(ItemEvent e) {
        // Enabling is skipped when the proxy is already on, so repeated selection has no effect.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            if (!this.context.getProxyManager().isEnabled()) {
                this.context.getProxyManager().setEnabled(true);
                return;
            }
            return;
        }
        // Disabling is requested unconditionally, even when the manager already reports the proxy
        // as off.
        this.context.getProxyManager().setEnabled(false);
    }
}
