/*
 * Passes a menu item's check state to a location-selecting tool through the popup menu. Checking
 * selects the menu's location in the tool and then calls activatePreferSelectedHosts; unchecking
 * only deselects it.
 */
package com.xk72.charles.gui.session.popups;

import com.xk72.charles.tools.LocationSelectingTool;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class LocationSelectingListener implements ItemListener {
  private LocationSelectingTool tool;
  private AbstractModelNodePopupMenu menu;

  LocationSelectingListener(AbstractModelNodePopupMenu menu, LocationSelectingTool tool) {
    this.menu = menu;
    this.tool = tool;
  }
  public final void itemStateChanged(ItemEvent e) {
    if (e.getStateChange() == ItemEvent.SELECTED) {
      menu.selectLocation(tool);
      tool.activatePreferSelectedHosts();
    } else {
      menu.deselectLocation(tool);
    }
  }
}
