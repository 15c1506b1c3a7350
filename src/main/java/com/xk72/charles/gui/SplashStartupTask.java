package com.xk72.charles.gui;

/**
 * Opens the splash window while the program starts.
 */
final class SplashStartupTask implements Runnable {

  private Main main;

  SplashStartupTask(Main main) {
    this.main = main;
  }

  public final void run() {
    // It has no owner, so it is centred on the screen.
    SplashWindow splashWindow = new SplashWindow(null);
    // The window is kept in the context so later startup steps reach this same window.
    AppContext.getInstance().setSplashWindow(splashWindow);
    splashWindow.setVisible(true);
  }

}
