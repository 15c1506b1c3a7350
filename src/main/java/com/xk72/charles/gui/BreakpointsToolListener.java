/*
 * Keeps the breakpoints toggle in step with the tool when the tool is switched elsewhere.
 * Activation selects the button and sets its tooltip to "Disable Breakpoints". Deactivation
 * unselects it and sets the tooltip to "Enable Breakpoints".
 */
package com.xk72.charles.gui;

import com.xk72.charles.tools.lib.CharlesTool;
import com.xk72.charles.tools.lib.ToolListener;

import javax.swing.AbstractButton;

final class BreakpointsToolListener implements ToolListener {

  private AbstractButton button;
  private CharlesToolbar toolbar;

  BreakpointsToolListener(CharlesToolbar toolbar, AbstractButton button) {
    this.button = button;
  }
  
  public final void toolActivated(CharlesTool tool) {
    button.setSelected(true);
    button.setToolTipText("Disable Breakpoints");
  }
  
  public final void toolDeactivated(CharlesTool tool) {
    button.setSelected(false);
    button.setToolTipText("Enable Breakpoints");
  }

}
