/*
 * Wraps native Windows hotkey functions. initHotkeys does anything only on Windows: it starts
 * hotkeys if the user setting allows, then watches that setting so they can be switched on and off
 * later. startHotkeys registers two hotkeys before installing the callback. uninstallHotkeys
 * clears the shared flag before the native teardown. hotkeysEnabled is the state that
 * HotkeyToggleListener compares each setting change against.
 */
package com.xk72.charles.win32.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.win32.Win32Utils;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Win32HotkeyUtils {
    private static final Logger logger = Logger.getLogger("com.xk72.charles.win32.gui.Win32HotkeyUtils");
    private static int MOD_ALT = 1;
    private static int MOD_CONTROL = 2;
    private static int MOD_SHIFT = 4;
    private static int MOD_WIN = 8;
    /**
     * Package-visible so HotkeyToggleListener can read it. startHotkeys sets it before the native
     * calls, so it stays true even if installation throws.
     */
    static boolean hotkeysEnabled;

    public static native void registerHotkey(int hotkeyId, int modifiers, int virtualKeyCode);

    public static native void installHotkeys(HotkeyCallback callback);

    public static native void doUninstallHotkeys();

    public static void uninstallHotkeys() {
        if (Win32Utils.isWin32()) {
            hotkeysEnabled = false;
            doUninstallHotkeys();
        }
    }

    public static void initHotkeys() {
        if (Win32Utils.isWin32()) {
            CharlesContext context = CharlesContext.getInstance();
            UserInterfaceConfiguration configuration = context.getConfiguration().getUserInterfaceConfiguration();
            if (configuration.isEnableHotkeys()) {
                startHotkeys();
            }
            // Registered even when hotkeys start disabled, so turning the setting on later still
            // starts them.
            configuration.addPropertyChangeListener("enableHotkeys", new HotkeyToggleListener());
        }
    }

    static void startHotkeys() {
        hotkeysEnabled = true;
        // Modifier 8 equals MOD_WIN, and the 7 used next equals MOD_ALT|MOD_CONTROL|MOD_SHIFT.
        // Both registrations use virtual key 67 under different ids.
        registerHotkey(1, 8, 67);
        registerHotkey(2, 7, 67);
        try {
            // Only installation is guarded: a failure here is logged, not rethrown.
            installHotkeys(new HotkeyCallback());
        } catch (Exception e) {
            logger.log(Level.WARNING, "Failed to start Win32HotkeyUtils: " + e, e);
        }
    }
}
