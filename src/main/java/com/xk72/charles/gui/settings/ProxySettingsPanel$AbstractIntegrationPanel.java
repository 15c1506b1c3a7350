package com.xk72.charles.gui.settings;

import com.xk72.charles.config.ProxyConfiguration$IntegrationConfiguration;
import com.xk72.charles.gui.lib.FormUtils;

import javax.swing.JCheckBox;

/**
 * A page for setting the proxy as the proxy of the system (or a browser): whether to do it at
 * startup, and for HTTP and/or SOCKS. Pages of platforms without the integration stay disabled.
 */
abstract class ProxySettingsPanel$AbstractIntegrationPanel extends SettingsPanel {

    final ProxySettingsPanel proxySettingsPanel;
    final JCheckBox enableAtStartup = new JCheckBox("Enable at startup");
    final JCheckBox useHTTPProxy = new JCheckBox("Use HTTP proxy");
    final JCheckBox useSOCKSProxy = new JCheckBox("Use SOCKS proxy");
    /**
     * Whether this platform has the integration; updateForm never enables SOCKS without it.
     */
    private boolean supported;

    ProxySettingsPanel$AbstractIntegrationPanel(ProxySettingsPanel proxySettingsPanel, String title) {
        super(title);
        this.proxySettingsPanel = proxySettingsPanel;
    }

    /**
     * Lays out the page and shows the configuration.
     */
    protected void init(ProxyConfiguration$IntegrationConfiguration configuration, boolean supported) {
        this.supported = supported;
        setLayout(FormUtils.plainLayout());
        add(enableAtStartup);
        add(useHTTPProxy);
        add(useSOCKSProxy);
        // On unsupported platforms the settings are still shown, but the checkboxes are disabled.
        configure(configuration, supported);
    }

    void configure(ProxyConfiguration$IntegrationConfiguration configuration, boolean enabled) {
        enableAtStartup.setSelected(configuration.isEnableAtStartup());
        useHTTPProxy.setSelected(configuration.isUseHTTP());
        useSOCKSProxy.setSelected(configuration.isUseSOCKS());
        enableAtStartup.setEnabled(enabled);
        useHTTPProxy.setEnabled(enabled);
        useSOCKSProxy.setEnabled(enabled);
    }

    /**
     * SOCKS can be offered only while the SOCKS proxy is on.
     */
    void updateForm(boolean socks) {
        // Only the SOCKS box follows; the startup and HTTP boxes stay as configure left them.
        useSOCKSProxy.setEnabled(supported && socks);
    }

    /**
     * @return true if the proxy is to be used for at least one protocol
     */
    boolean save(ProxyConfiguration$IntegrationConfiguration configuration) {
        configuration.setEnableAtStartup(enableAtStartup.isSelected());
        configuration.setUseHTTP(useHTTPProxy.isSelected());
        // A ticked but disabled SOCKS box, as when the SOCKS proxy is off, is saved as not used.
        configuration.setUseSOCKS(useSOCKSProxy.isSelected() && useSOCKSProxy.isEnabled());
        // False when neither protocol is used, so the caller switches the integration off.
        return configuration.isUseHTTP() || configuration.isUseSOCKS();
    }

}
