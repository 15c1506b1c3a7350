/*
 * Factory for the popup a toolbar menu button shows. Both implementations build a new menu on each
 * call.
 */
package com.xk72.charles.gui;

import javax.swing.JPopupMenu;

interface PopupMenuProvider {

  public JPopupMenu createPopupMenu();
  
}
