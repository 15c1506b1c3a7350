/*
 * Reads the display font name and size from the user interface configuration and applies them
 * globally. Main runs it on the event thread while configuring the interface.
 */
package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.lib.FontUtils;

final class FontApplyRunnable implements Runnable {

  private Main main;
  private CharlesContext context;

  FontApplyRunnable(Main main, CharlesContext context) {
    this.context = context;
  }

  public final void run() {
    UserInterfaceConfiguration uiConfig = context.getConfiguration().getUserInterfaceConfiguration();
    FontUtils.setDisplayFont(uiConfig.getDisplayFont(), uiConfig.getDisplayFontSize());
  }

}
