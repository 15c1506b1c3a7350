/*
 * Turns a menu check box's item events into breakpoint tool activation: a SELECTED change calls
 * activate(true) on the IBreakpointsTool given at construction, and a DESELECTED change calls
 * activate(false).
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.tools.breakpoints.IBreakpointsTool;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class BreakpointsToggleListener implements ItemListener {
    private IBreakpointsTool tool;
    private ProxyMenu menu;

    BreakpointsToggleListener(ProxyMenu proxyMenu, IBreakpointsTool iBreakpointsTool) {
        this.tool = iBreakpointsTool;
    }

    @Override // java.awt.event.ItemListener
    public final void itemStateChanged(ItemEvent event) {
        // Every other change deactivates.
        if (event.getStateChange() == ItemEvent.SELECTED) {
            this.tool.activate(true);
        } else {
            this.tool.activate(false);
        }
    }
}
