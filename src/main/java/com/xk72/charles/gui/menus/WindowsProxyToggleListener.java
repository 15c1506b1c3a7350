/*
 * Applies a check box toggle to the Windows system proxy. Selection calls enableWindowsProxy and
 * shows ProxyMenu's settings error if it returns false, while deselection calls
 * WindowsProxyRegistry.restoreProxy.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.ProxyIntegration;
import com.xk72.charles.win32.WindowsProxyRegistry;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class WindowsProxyToggleListener implements ItemListener {
    private ProxyMenu menu;

    WindowsProxyToggleListener(ProxyMenu proxyMenu) {
    }

    @Override // java.awt.event.ItemListener
    public final void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            if (!ProxyIntegration.enableWindowsProxy()) {
                ProxyMenu.showProxySettingsError();
                return;
            }
            return;
        }
        WindowsProxyRegistry.restoreProxy();
    }
}
