/*
 * Turns clicks on the breakpoints toolbar toggle into tool calls. Selecting the button activates
 * the breakpoints tool, and any other state change deactivates it.
 */
package com.xk72.charles.gui;

import com.xk72.charles.tools.breakpoints.IBreakpointsTool;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class BreakpointsItemListener implements ItemListener {

  private IBreakpointsTool tool;
  private CharlesToolbar toolbar;

  BreakpointsItemListener(CharlesToolbar toolbar, IBreakpointsTool tool) {
    this.tool = tool;
  }

  public final void itemStateChanged(ItemEvent e) {
    if (e.getStateChange() == ItemEvent.SELECTED) tool.activate(true);
    else tool.activate(false);
  }

}
