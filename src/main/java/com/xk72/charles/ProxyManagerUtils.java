package com.xk72.charles;

import com.xk72.charles.macosx.IntegrationFactory;
import com.xk72.charles.mozilla.MozillaProxySettings;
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
     * Re-applies each system proxy that is set (Windows, macOS, Firefox) after its settings change.
     */
    public static void updateProxySettings() {
        // Each check reads what is set now, so only proxies already in use are re-applied; none is
        // turned on here.
        if (WindowsProxyRegistry.isProxySet()) {
            enableWindowsProxy();
        }
        // isAvailable is checked first, so getInstance is only called where the integration
        // exists.
        if (IntegrationFactory.isAvailable() && IntegrationFactory.getInstance().isProxyEnabled()) {
            enableMacOSXProxy();
        }
        if (MozillaProxySettings.isEnabled()) {
            // False is passed for prompt, so an update never prompts.
            enableMozillaProxy(false);
        }
    }
}
