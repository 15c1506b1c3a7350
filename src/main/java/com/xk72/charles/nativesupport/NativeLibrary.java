/*
 * Tries once, when the class is initialised, to load the native library. It catches any Throwable,
 * so a missing library leaves isLoaded false instead of failing, and it tests the os.name prefix
 * for Windows and Linux.
 */
package com.xk72.charles.nativesupport;

public final class NativeLibrary {
    private static boolean loaded;

    static {
        try {
            System.loadLibrary("charles");
            loaded = true;
        } catch (Throwable t) {
            loaded = false;
        }
    }

    public static boolean isLoaded() {
        return loaded;
    }

    public static boolean isWindows() {
        return System.getProperty("os.name").startsWith("Windows");
    }

    public static boolean isLinux() {
        return System.getProperty("os.name").startsWith("Linux");
    }
}
