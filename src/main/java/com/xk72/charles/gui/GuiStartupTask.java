/*
 * Switches Swing to the system look and feel, and logs a warning if that fails so the current one
 * stays. When the platform integration is a MacOSXGUI, it is then told the class name of the look
 * and feel in force.
 */
package com.xk72.charles.gui;

import com.xk72.charles.macosx.IntegrationFactory;
import com.xk72.charles.macosx.gui.MacOSXGUI;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.UIManager;

/**
 * Sets the platform's look and feel before any window is made.
 */
final class GuiStartupTask implements Runnable {

  private static final Logger logger = Logger.getLogger("com.xk72.charles.gui.GuiStartupTask");

  private AppContext context;

  GuiStartupTask(AppContext context) {
    this.context = context;
  }

  public final void run() {
    String className = UIManager.getSystemLookAndFeelClassName();
    try {
      UIManager.setLookAndFeel(className);
    } catch (Exception e) {
      // the default look and feel stays
      logger.log(Level.WARNING, "Failed to set look and feel " + className, e);
    }
    // The class name is read back from UIManager rather than taken from className, so after a
    // failed switch the integration hears of the look and feel still in use.
    if (IntegrationFactory.isAvailable() && IntegrationFactory.getInstance() instanceof MacOSXGUI) {
      ((MacOSXGUI) IntegrationFactory.getInstance()).onLookAndFeelChanged(UIManager.getLookAndFeel().getClass().getName());
    }
  }

}
