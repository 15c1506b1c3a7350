/*
 * Registers a terminate hook by looking up TerminationImpl.registerTerminateHook through
 * reflection, so this class itself makes no direct reference to the sun.misc signal classes. If
 * the class or method cannot be loaded or invoked, the error is logged and execution continues.
 */
package com.xk72.charles;

import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class TerminationRegistrar {
    private static final Logger logger = Logger.getLogger("com.xk72.charles.Termination");

    public static void registerHook(TerminateHook terminateHook) {
        try {
            Class<?> clazz = Class.forName("com.xk72.charles.TerminationImpl");
            Method method = clazz.getMethod("registerTerminateHook", TerminateHook.class);
            method.invoke(null, new Object[]{terminateHook});
        } catch (Throwable throwable) {
            logger.log(Level.SEVERE, "Failed to register terminate hook: " + throwable, throwable);
        }
    }
}
