/*
 * Default hotkey callback: every hotkey id activates the shared application context.
 */
package com.xk72.charles.win32.gui;

import com.xk72.charles.CharlesContext;

public class HotkeyCallback {
    public void onHotkey(int hotkeyId) {
        CharlesContext.getInstance().activate();
    }

    /**
     * Package-private, so callbacks can only be created within this package.
     */
    HotkeyCallback() {}
}
