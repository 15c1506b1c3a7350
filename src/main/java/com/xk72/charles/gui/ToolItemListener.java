/*
 * Activates a tool when its checkbox menu item is checked and deactivates it when the item is
 * unchecked.
 */
package com.xk72.charles.gui;

import com.xk72.charles.tools.lib.CharlesTool;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ToolItemListener implements ItemListener {

  private CharlesTool tool;
  private ToolsMenuProvider owner;

  ToolItemListener(ToolsMenuProvider owner, CharlesTool tool) {
    this.tool = tool;
  }
  
  public final void itemStateChanged(ItemEvent e) {
    if (e.getStateChange() == ItemEvent.SELECTED)
      this.tool.activate(true);
    else this.tool.activate(false);
  }
  
}
