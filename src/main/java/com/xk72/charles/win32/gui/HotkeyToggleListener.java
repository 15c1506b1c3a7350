/*
 * Reacts to changes in the enableHotkeys setting by starting or uninstalling the native hotkeys.
 * It compares against the shared enabled flag, so an event that carries the current state does
 * nothing.
 */
package com.xk72.charles.win32.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class HotkeyToggleListener implements PropertyChangeListener {
    public final void propertyChange(PropertyChangeEvent event) {
        // The new value must be a non-null Boolean, or the cast or unboxing throws.
        if (((Boolean) event.getNewValue()).booleanValue() != Win32HotkeyUtils.hotkeysEnabled) {
            if (Win32HotkeyUtils.hotkeysEnabled)
                Win32HotkeyUtils.uninstallHotkeys();
            else
                Win32HotkeyUtils.startHotkeys();
        }
    }
}
