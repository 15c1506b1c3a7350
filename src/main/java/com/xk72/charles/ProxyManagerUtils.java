package com.xk72.charles;

import com.xk72.charles.win32.WindowsProxyRegistry;

/**
 * Points the system and Firefox proxy settings at the running proxy and undoes them again,
 * through SystemProxySettings.
 */
public final class ProxyManagerUtils {

    /**
     * Set once any system proxy setting is applied, so only then is anything reverted.
     */
    static boolean systemProxyApplied;

    public static void enableWindowsProxy() {
        SystemProxySettings.applyWindows();
    }

    public static void enableMacOSXProxy() {
        SystemProxySettings.applyMacOSX();
    }

    public static void enableMozillaProxy(boolean prompt) {
        SystemProxySettings.applyMozilla(prompt);
    }

    /**
     * Applies the settings chosen for startup.
     */
    static void applyProxySettings() {
        SystemProxySettings.applyAtStartup();
    }

    /**
     * Restores the system proxy settings and stops the proxies.
     */
    public static void revertProxySettings() {
        SystemProxySettings.revertAll();
    }

    /**
     * Re-applies the Windows proxy after its settings change, while it is set.
     */
    public static void updateProxySettings() {
        if (WindowsProxyRegistry.isProxySet()) {
            enableWindowsProxy();
        }
    }
}
