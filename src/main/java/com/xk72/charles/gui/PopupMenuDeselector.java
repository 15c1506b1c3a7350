/*
 * Unselects the owning listener's toggle button when its popup is about to hide, so the menu
 * button pops back up. The other two popup events are ignored.
 */
package com.xk72.charles.gui;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

final class PopupMenuDeselector implements PopupMenuListener {

  private PopupMenuItemListener owner;

  PopupMenuDeselector(PopupMenuItemListener owner) {
    this.owner = owner;
  }

  public final void popupMenuWillBecomeVisible(PopupMenuEvent e) {}

  public final void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
    this.owner.toggleButton.setSelected(false);
  }

  public final void popupMenuCanceled(PopupMenuEvent e) {}

}
