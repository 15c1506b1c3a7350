/*
 * Applies a check box toggle to the browser proxy settings: selection calls
 * enableMozillaProxy(true) and reports a false result through ProxyMenu's settings error, while
 * deselection calls disableFirefoxProxy.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.ProxyIntegration;
import com.xk72.charles.mozilla.MozillaProxySettings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class MozillaProxyToggleListener implements ItemListener {
    private ProxyMenu menu;

    MozillaProxyToggleListener(ProxyMenu proxyMenu) {
    }

    @Override // java.awt.event.ItemListener
    public final void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            if (!ProxyIntegration.enableMozillaProxy(true)) {
                ProxyMenu.showProxySettingsError();
                return;
            }
            return;
        }
        MozillaProxySettings.disableFirefoxProxy();
    }
}
