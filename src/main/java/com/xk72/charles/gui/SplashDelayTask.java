package com.xk72.charles.gui;

/**
 * Shows the registration status on the splash window before it closes.
 */
final class SplashDelayTask implements Runnable {

  private Main main;
  private SplashWindow splashWindow;

  SplashDelayTask(Main main, SplashWindow splashWindow) {
    this.main = main;
    this.splashWindow = splashWindow;
  }

  public final void run() {
    // This also sets the delay that the splash window's executeDelay later waits for.
    splashWindow.showRegistrationStatus();
  }

}
