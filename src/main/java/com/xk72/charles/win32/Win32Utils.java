package com.xk72.charles.win32;

import com.xk72.charles.nativesupport.NativeLibrary;

/**
 * Which Windows parts apply on this system.
 */
public final class Win32Utils {

    /**
     * True on Windows: the system proxy settings and the Windows options apply.
     */
    public static boolean isSupported() {
        return NativeLibrary.isWindows();
    }

    /**
     * True on Windows with the native library loaded, so its calls (the global hotkeys) can be made.
     */
    public static boolean isWin32() {
        // isWin32 implies isSupported. Windows without the native library is supported but not
        // Win32.
        return isSupported() && NativeLibrary.isLoaded();
    }
}
