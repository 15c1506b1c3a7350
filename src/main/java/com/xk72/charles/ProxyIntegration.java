package com.xk72.charles;

/**
 * Turns on the system and Firefox proxy settings from the Proxy menu. Each is marked applied first,
 * so it is reverted on exit; false means the platform has no such setting or no port is offered.
 */
public final class ProxyIntegration {

    public static boolean enableWindowsProxy() {
        // The flag is set even when the call below returns false, so the revert on exit runs in
        // that case too.
        ProxyManagerUtils.systemProxyApplied = true;
        return SystemProxySettings.applyWindows();
    }

    public static boolean enableMacOSProxy() {
        ProxyManagerUtils.systemProxyApplied = true;
        return SystemProxySettings.applyMacOSX();
    }

    public static boolean enableMozillaProxy(boolean prompt) {
        ProxyManagerUtils.systemProxyApplied = true;
        return SystemProxySettings.applyMozilla(prompt);
    }
}
