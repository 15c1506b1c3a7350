/*
 * Adds a graphical startup to the base launcher. Each lifecycle hook defers to the base class when
 * headless and otherwise schedules its work on the Swing event thread. The runnables call back
 * through openBaseUserInterface and showBaseStartupMessages, because they cannot invoke super
 * themselves.
 */
package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.FontUtils;

import java.util.List;

import javax.swing.SwingUtilities;

public class Main extends com.xk72.charles.Main {

  private static String[] bundleNames;

  static {
    String[] names = { "Charles Small", "Charles Default", "Charles Medium", "Charles Large" };
  }
  
  public static void main(String[] args) {
    new Main().run(args);
  }

  @Override
  protected final CharlesContext createContext() {
    if (headless)
      return super.createContext();
    else return new AppContext();
  }

  @Override
  protected final void prepareUserInterface() {
    if (headless)
      super.prepareUserInterface();
    else {
      AppContext context = AppContext.getInstance();
      FontUtils.runOnEventThread(new GuiStartupTask(context));
    }
  }

  @Override
  protected final void configureUserInterface(CharlesContext context) {
    if (headless)
      super.configureUserInterface(context);
    else {
      FontUtils.runOnEventThread(new FontApplyRunnable(this, context));
    }
  }
  
  @Override
  protected final void openUserInterface(CharlesContext context) {
    if (headless)
      super.openUserInterface(context);
    else {
      AppContext appContext = AppContext.getInstance();
      // invokeLater runs tasks in queue order, so GuiStartupRunnable finishes before
      // FrameSetupRunnable builds the frame.
      SwingUtilities.invokeLater(new GuiStartupRunnable(appContext));
      SwingUtilities.invokeLater(new FrameSetupRunnable(this, context));
    }
  }
  
  @Override
  protected final void showSplash() {
    if (headless)
      super.showSplash();
    else {
      FontUtils.runOnEventThread(new SplashStartupTask(this));
      // The calling thread pauses half a second after the splash task is scheduled. An interrupt
      // only ends the pause early.
      try { Thread.sleep(500L); } catch (InterruptedException e) {}
    }
  }

  @Override
  protected final void closeSplash() {
    if (headless)
      super.closeSplash();
    else {
      SplashWindow splashWindow = AppContext.getInstance().getSplashWindow();
      FontUtils.runOnEventThread(new SplashDelayTask(this, splashWindow));
      // executeDelay runs on the calling thread after the close task has been handed to the event
      // thread.
      splashWindow.executeDelay();
    }
  }
  
  @Override
  protected final void showStartupMessages(CharlesContext context, List<String> serverNames) {
    // Unlike the other hooks, this one has no headless branch and always queues the messages task.
    SwingUtilities.invokeLater(new StartupMessageTask(this, context, serverNames));
  }

  /**
   * These bridges reach the base implementations. FrameSetupRunnable uses openBaseUserInterface
   * after building the frame.
   */
  void openBaseUserInterface(CharlesContext context) {
    super.openUserInterface(context);
  }

  void showBaseStartupMessages(CharlesContext context, List list) {
    super.showStartupMessages(context, list);
  }

}
