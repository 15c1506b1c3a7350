/*
 * Keeps a breakpoints check box menu item in step with a tool's reported state. On activation the
 * box is ticked and its label offers disabling, and on deactivation it is cleared and its label
 * offers enabling, so the text always names the next action.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.tools.lib.CharlesTool;
import com.xk72.charles.tools.lib.ToolListener;

import javax.swing.JCheckBoxMenuItem;

final class BreakpointsToolListener implements ToolListener {
    private JCheckBoxMenuItem menuItem;
    private ProxyMenu menu;

    BreakpointsToolListener(ProxyMenu proxyMenu, JCheckBoxMenuItem jCheckBoxMenuItem) {
        this.menuItem = jCheckBoxMenuItem;
    }

    @Override // com.xk72.charles.tools.lib.ToolListener
    public final void toolDeactivated(CharlesTool tool) {
        this.menuItem.setSelected(false);
        this.menuItem.setText("Enable Breakpoints");
    }

    @Override // com.xk72.charles.tools.lib.ToolListener
    public final void toolActivated(CharlesTool tool) {
        this.menuItem.setSelected(true);
        this.menuItem.setText("Disable Breakpoints");
    }
}
