/*
 * Subclass of the hotkey callback that activates the shared application context whenever any
 * hotkey fires, whatever its id.
 */
package com.xk72.charles.win32.gui;

import com.xk72.charles.CharlesContext;

final class HotkeyActivationListener extends HotkeyCallback {
    @Override
    public final void onHotkey(int hotkeyId) {
        CharlesContext.getInstance().activate();
    }
}
