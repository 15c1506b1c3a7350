/*
 * Takes the proxies form out of SOCKS mode: it unticks the SOCKS checkbox and switches each of the
 * owning settings panel's three integration panels to HTTP proxy mode.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DisableSocksListener implements ActionListener {

    private ProxySettingsPanel settingsPanel;
    private ProxySettingsPanel$ProxiesPanel proxiesPanel;

    DisableSocksListener(ProxySettingsPanel$ProxiesPanel proxiesPanel, ProxySettingsPanel settingsPanel) {
        this.proxiesPanel = proxiesPanel;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        proxiesPanel.enableSOCKSProxy.setSelected(false);
        // setHTTPProxyMode is static, so each integration panel is passed in explicitly, and all
        // three are switched so none stays in SOCKS mode while the box is unticked.
        ProxySettingsPanel$ProxiesPanel.setHTTPProxyMode(proxiesPanel.proxySettingsPanel.firstIntegrationPanel);
        ProxySettingsPanel$ProxiesPanel.setHTTPProxyMode(proxiesPanel.proxySettingsPanel.secondIntegrationPanel);
        ProxySettingsPanel$ProxiesPanel.setHTTPProxyMode(proxiesPanel.proxySettingsPanel.thirdIntegrationPanel);
    }

}
