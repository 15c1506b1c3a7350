/*
 * Puts the proxies form into SOCKS mode: it ticks the SOCKS checkbox and switches each of the
 * owning settings panel's three integration panels to SOCKS proxy mode.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EnableSocksListener implements ActionListener {

    private ProxySettingsPanel settingsPanel;
    private ProxySettingsPanel$ProxiesPanel proxiesPanel;

    EnableSocksListener(ProxySettingsPanel$ProxiesPanel proxiesPanel, ProxySettingsPanel settingsPanel) {
        this.proxiesPanel = proxiesPanel;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        proxiesPanel.enableSOCKSProxy.setSelected(true);
        // setSOCKSProxyMode is static, so each integration panel is passed in explicitly, and all
        // three are switched so none is left in HTTP mode while the box is ticked.
        ProxySettingsPanel$ProxiesPanel.setSOCKSProxyMode(proxiesPanel.proxySettingsPanel.firstIntegrationPanel);
        ProxySettingsPanel$ProxiesPanel.setSOCKSProxyMode(proxiesPanel.proxySettingsPanel.secondIntegrationPanel);
        ProxySettingsPanel$ProxiesPanel.setSOCKSProxyMode(proxiesPanel.proxySettingsPanel.thirdIntegrationPanel);
    }

}
