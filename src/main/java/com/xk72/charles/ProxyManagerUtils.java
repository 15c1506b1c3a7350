package com.xk72.charles;

import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Points the system and Firefox proxy settings at the running proxy and undoes them again.
 * SystemProxySettings and the platform integrations are reached by reflection, so they load only
 * where they are used; a failure is logged.
 */
public final class ProxyManagerUtils {
    private static final Logger logger = Logger.getLogger("com.xk72.charles.ProxyManagerUtils");

    /**
     * Set once any system proxy setting is applied, so only then is anything reverted.
     */
    static boolean systemProxyApplied;

    public static void enableWindowsProxy() {
        call("com.xk72.charles.SystemProxySettings", "applyWindows");
    }

    public static void enableMacOSXProxy() {
        call("com.xk72.charles.SystemProxySettings", "applyMacOSX");
    }

    public static void enableMozillaProxy(boolean prompt) {
        call("com.xk72.charles.SystemProxySettings", "applyMozilla", prompt);
    }

    /**
     * Applies the settings chosen for startup.
     */
    static void applyProxySettings() {
        call("com.xk72.charles.SystemProxySettings", "applyAtStartup");
    }

    /**
     * Restores the system proxy settings and stops the proxies.
     */
    public static void revertProxySettings() {
        if (systemProxyApplied) {
            call("com.xk72.charles.SystemProxySettings", "revertAll");
        }
        CharlesContext context = CharlesContext.getInstance();
        if (context != null && context.getProxyManager().isActive()) {
            context.getProxyManager().deactivate();
        }
    }

    /**
     * Re-applies the Windows proxy after its settings change, while it is set.
     */
    public static void updateProxySettings() {
        if (Boolean.TRUE.equals(call("com.xk72.charles.win32.WindowsProxyRegistry", "isProxySet"))) {
            enableWindowsProxy();
        }
    }

    private static Object call(String className, String methodName, Object... args) {
        try {
            for (Method method : Class.forName(className).getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
                    return method.invoke(null, args);
                }
            }
            throw new NoSuchMethodException(className + "." + methodName);
        } catch (Throwable t) {
            logger.log(Level.WARNING, "Failed to call " + className + "." + methodName + ": " + t, t);
            return null;
        }
    }
}
