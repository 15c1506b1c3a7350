/*
 * Points OS-level and browser-level proxy settings at the proxy manager's HTTP and SOCKS ports,
 * and puts them back. applyAtStartup and revertAll share the systemProxyApplied flag in
 * ProxyManagerUtils: startup sets it when at least one port is open, and revertAll restores each
 * integration only while the flag is set, then clears it. Each of the three apply methods reads
 * its own integration configuration, passes -1 for any protocol that integration does not use, and
 * reports whether any port was handed over.
 */
package com.xk72.charles;

import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.config.ProxyConfiguration$IntegrationConfiguration;
import com.xk72.charles.macosx.IntegrationFactory;
import com.xk72.charles.mozilla.MozillaProxySettings;
import com.xk72.charles.win32.WindowsProxyRegistry;

public final class SystemProxySettings {
    private static boolean enabled = false;

    public static void applyAtStartup() {
        CharlesContext charlesContext = CharlesContext.getInstance();
        ProxyConfiguration proxyConfiguration = charlesContext.getConfiguration().getProxyConfiguration();
        int n = charlesContext.getProxyManager().getHttpPort();
        int n2 = charlesContext.getProxyManager().getSocksPort();
        // A port of -1 means that listener is not running; with neither running, nothing is
        // applied and the flag stays as it was.
        if (n != -1 || n2 != -1) {
            // The flag is set before anything is enabled, so revertAll restores whichever
            // integrations end up enabled.
            ProxyManagerUtils.systemProxyApplied = true;
            if (proxyConfiguration.getWindowsConfiguration().isEnableAtStartup()) {
                ProxyManagerUtils.enableWindowsProxy();
            }
            if (proxyConfiguration.getMacOSXConfiguration().isEnableAtStartup()) {
                ProxyManagerUtils.enableMacOSXProxy();
            }
            if (proxyConfiguration.getMozillaFirefoxConfiguration().isEnableAtStartup()) {
                ProxyManagerUtils.enableMozillaProxy(false);
            }
        }
    }

    public static void revertAll() {
        // Each integration is restored only if it reports that it is currently set; a second call
        // finds the flag cleared and goes straight to the proxy manager check.
        if (ProxyManagerUtils.systemProxyApplied) {
            if (WindowsProxyRegistry.isProxySet()) {
                WindowsProxyRegistry.restoreProxy();
            }
            if (IntegrationFactory.isAvailable() && IntegrationFactory.getInstance().isProxyEnabled()) {
                IntegrationFactory.getInstance().restoreProxies();
            }
            if (MozillaProxySettings.isEnabled()) {
                MozillaProxySettings.disableFirefoxProxy();
            }
            ProxyManagerUtils.systemProxyApplied = false;
        }
        // The proxy manager is deactivated whether or not system settings were applied.
        CharlesContext charlesContext = CharlesContext.getInstance();
        if (charlesContext.getProxyManager().isActive()) {
            charlesContext.getProxyManager().deactivate();
        }
    }

    public static boolean applyWindows() {
        if (WindowsProxyRegistry.isSupported()) {
            ProxyConfiguration proxyConfiguration;
            ProxyConfiguration$IntegrationConfiguration integrationConfiguration;
            CharlesContext context = CharlesContext.getInstance();
            // Example: with HTTP in use on port 8888 and SOCKS unused, n = 8888 and n2 = -1; the
            // registry is written and true is returned.
            int n = (integrationConfiguration = (proxyConfiguration = context.getConfiguration().getProxyConfiguration()).getWindowsConfiguration()).isUseHTTP() ? context.getProxyManager().getHttpPort() : -1;
            int n2 = integrationConfiguration.isUseSOCKS() ? context.getProxyManager().getSocksPort() : -1;
            WindowsProxyRegistry.setProxy(n, n2, proxyConfiguration.getBypassDomains());
            // The registry is still written when both ports are -1; false only reports that
            // neither port was passed.
            if (n == -1 && n2 == -1) {
                return false;
            }
            return true;
        }
        return false;
    }

    public static boolean applyMacOSX() {
        // When the integration is unavailable, all work is skipped and false is returned, just as
        // when Windows support is missing above.
        if (IntegrationFactory.isAvailable()) {
            ProxyConfiguration proxyConfiguration;
            ProxyConfiguration$IntegrationConfiguration integrationConfiguration;
            CharlesContext context = CharlesContext.getInstance();
            int n = (integrationConfiguration = (proxyConfiguration = context.getConfiguration().getProxyConfiguration()).getMacOSXConfiguration()).isUseHTTP() ? context.getProxyManager().getHttpPort() : -1;
            int n2 = integrationConfiguration.isUseSOCKS() ? context.getProxyManager().getSocksPort() : -1;
            IntegrationFactory.getInstance().enableProxies(n, n2, proxyConfiguration.getBypassDomains());
            if (n == -1 && n2 == -1) {
                return false;
            }
            return true;
        }
        return false;
    }

    public static boolean applyMozilla(boolean bl) {
        ProxyConfiguration proxyConfiguration;
        ProxyConfiguration$IntegrationConfiguration integrationConfiguration;
        CharlesContext context = CharlesContext.getInstance();
        int n = (integrationConfiguration = (proxyConfiguration = context.getConfiguration().getProxyConfiguration()).getMozillaFirefoxConfiguration()).isUseHTTP() ? context.getProxyManager().getHttpPort() : -1;
        int n2 = integrationConfiguration.isUseSOCKS() ? context.getProxyManager().getSocksPort() : -1;
        // The caller's flag goes straight to enableFirefoxProxy; unlike the other two methods,
        // this one makes no availability check.
        MozillaProxySettings.enableFirefoxProxy(n, n2, proxyConfiguration.getBypassDomains(), bl);
        if (n == -1 && n2 == -1) {
            return false;
        }
        return true;
    }
}
