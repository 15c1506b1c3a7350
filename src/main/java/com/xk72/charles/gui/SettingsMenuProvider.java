/*
 * Builds a new settings menu for the frame each time the settings toolbar button asks for its
 * popup.
 */
package com.xk72.charles.gui;

import com.xk72.charles.gui.menus.SettingsMenu;

import javax.swing.JPopupMenu;

final class SettingsMenuProvider implements PopupMenuProvider {

  private CharlesFrame frame;
  private CharlesToolbar toolbar;

  SettingsMenuProvider(CharlesToolbar toolbar, CharlesFrame frame) {
    this.frame = frame;
  }

  @Override
  public final JPopupMenu createPopupMenu() {
    return new SettingsMenu(this.frame);
  }
  
}
