/*
 * Windows proxy-integration page: the shared integration base is set up from the Windows part of
 * the proxy configuration and is told whether WindowsProxyRegistry is supported.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.ProxyManagerUtils;

class ProxySettingsPanel$WindowsPanel extends ProxySettingsPanel$AbstractIntegrationPanel {
    public ProxySettingsPanel$WindowsPanel(ProxySettingsPanel proxySettingsPanel) {
        super(proxySettingsPanel, CharlesContext.getInstance().getBundle().getString("settings.proxy.windows.name"));
        setHelp(ctx.getBundle().getString("settings.proxy.windows.help"));
        init(ctx.getConfiguration().getProxyConfiguration().getWindowsConfiguration(), com.xk72.charles.win32.WindowsProxyRegistry.isSupported());
    }

    @Override
    public boolean save() {
        // When the inherited save returns true, the system proxy settings are updated; otherwise
        // WindowsProxyRegistry.restoreProxy runs. The page reports success either way.
        if (save(ctx.getConfiguration().getProxyConfiguration().getWindowsConfiguration())) {
            ProxyManagerUtils.updateProxySettings();
        } else {
            com.xk72.charles.win32.WindowsProxyRegistry.restoreProxy();
        }
        return true;
    }
}
