package com.xk72.charles.gui;

import com.xk72.charles.tools.breakpoints.IBreakpointsTool;
import com.xk72.charles.win32.gui.Win32HotkeyUtils;

/**
 * Starts what the window adds to the program: the breakpoint prompt and, on Windows, the global
 * hotkeys.
 */
final class GuiStartupRunnable implements Runnable {

  private AppContext context;

  GuiStartupRunnable(AppContext context) {
    this.context = context;
  }

  public final void run() {
    // The context becomes the breakpoint handler, so breakpoints are prompted through the window.
    context.getTool(IBreakpointsTool.class).setBreakpointHandler(context);
    Win32HotkeyUtils.initHotkeys();
  }

}
