/*
 * Hands the popup menu's location to a tool whenever its menu item changes state. Selection and
 * deselection are treated alike, calling useLocation each time.
 */
package com.xk72.charles.gui.session.popups;

import com.xk72.charles.tools.LocationUsingTool;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class LocationUsingListener implements ItemListener {
    private LocationUsingTool tool;
    private AbstractModelNodePopupMenu menu;

    LocationUsingListener(AbstractModelNodePopupMenu menu, LocationUsingTool tool) {
        this.menu = menu;
        this.tool = tool;
    }
    public final void itemStateChanged(ItemEvent e) {
        menu.useLocation(tool);
    }
}
