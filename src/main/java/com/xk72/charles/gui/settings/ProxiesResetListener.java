/*
 * Restores the proxy settings form to defaults. The proxies panel is filled from a newly built
 * ProxyConfiguration, and each of the three integration panels from a newly built
 * IntegrationConfiguration, with true passed to configure().
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.config.ProxyConfiguration$IntegrationConfiguration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ProxiesResetListener implements ActionListener {

    private ProxySettingsPanel settingsPanel;
    private ProxySettingsPanel$ProxiesPanel proxiesPanel;

    ProxiesResetListener(ProxySettingsPanel$ProxiesPanel proxiesPanel, ProxySettingsPanel settingsPanel) {
        this.proxiesPanel = proxiesPanel;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // Only the on-screen form is reset here; this listener writes no configuration.
        proxiesPanel.applyConfiguration(new ProxyConfiguration());
        // All three integration panels get the same treatment, so none keeps values from the
        // previous settings.
        proxiesPanel.proxySettingsPanel.firstIntegrationPanel.configure(new ProxyConfiguration$IntegrationConfiguration(), true);
        proxiesPanel.proxySettingsPanel.secondIntegrationPanel.configure(new ProxyConfiguration$IntegrationConfiguration(), true);
        proxiesPanel.proxySettingsPanel.thirdIntegrationPanel.configure(new ProxyConfiguration$IntegrationConfiguration(), true);
    }

}
