package com.xk72.charles.gui.menus;

import com.xk72.charles.tools.breakpoints.IBreakpointsTool;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Turns breakpoints on or off when the menu checkbox changes.
 */
final class BreakpointsToggleListener implements ItemListener {
    private IBreakpointsTool tool;
    private ProxyMenu menu;

    BreakpointsToggleListener(ProxyMenu proxyMenu, IBreakpointsTool iBreakpointsTool) {
        this.tool = iBreakpointsTool;
    }

    @Override // java.awt.event.ItemListener
    public final void itemStateChanged(ItemEvent event) {
        // State 1 is ItemEvent.SELECTED; every other change deactivates.
        if (event.getStateChange() == 1) {
            this.tool.activate(true);
        } else {
            this.tool.activate(false);
        }
    }
}
