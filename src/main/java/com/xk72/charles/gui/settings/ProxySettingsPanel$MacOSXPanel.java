/*
 * Settings page for making the proxy the macOS system proxy, backed by the macOS integration
 * configuration. Its switches are enabled only when IntegrationFactory reports the integration
 * available. On save it updates the proxy settings when HTTP or SOCKS use is chosen. Otherwise it
 * calls restoreProxies, but only when the integration is available.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.ProxyManagerUtils;
import com.xk72.charles.macosx.IntegrationFactory;

/**
 * The macOS network proxy page.
 */
class ProxySettingsPanel$MacOSXPanel extends ProxySettingsPanel$AbstractIntegrationPanel {

    public ProxySettingsPanel$MacOSXPanel(ProxySettingsPanel proxySettingsPanel) {
        super(proxySettingsPanel, CharlesContext.getInstance().getBundle().getString("settings.proxy.macosx.name"));
        setHelp(ctx.getBundle().getString("settings.proxy.macosx.help"));
        init(ctx.getConfiguration().getProxyConfiguration().getMacOSXConfiguration(), IntegrationFactory.isAvailable());
    }

    @Override
    public boolean save() {
        if (save(ctx.getConfiguration().getProxyConfiguration().getMacOSXConfiguration())) {
            ProxyManagerUtils.updateProxySettings();
        } else if (IntegrationFactory.isAvailable()) {
            IntegrationFactory.getInstance().restoreProxies();
        }
        return true;
    }
}
