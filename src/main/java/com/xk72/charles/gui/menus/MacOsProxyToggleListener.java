/*
 * Applies a check box toggle to the macOS system proxy. Selection calls
 * ProxyIntegration.enableMacOSProxy and shows ProxyMenu's shared settings error if that returns
 * false. Deselection calls restoreProxies on the integration instance.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.ProxyIntegration;
import com.xk72.charles.macosx.IntegrationFactory;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class MacOsProxyToggleListener implements ItemListener {
    private ProxyMenu menu;

    MacOsProxyToggleListener(ProxyMenu proxyMenu) {
    }

    @Override // java.awt.event.ItemListener
    public final void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            // A false result is the only failure signal checked here; no exception handling
            // surrounds the call.
            if (!ProxyIntegration.enableMacOSProxy()) {
                ProxyMenu.showProxySettingsError();
                return;
            }
            return;
        }
        IntegrationFactory.getInstance().restoreProxies();
    }
}
