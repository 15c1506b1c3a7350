/*
 * Runs on the event thread to create the main frame. It subscribes the frame to later user
 * interface configuration changes so font changes reach it, then calls the base openUserInterface
 * through Main.
 */
package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;

final class FrameSetupRunnable implements Runnable {

  private Main main;
  private CharlesContext context;
  
  FrameSetupRunnable(Main main, CharlesContext context) {
    this.main = main;
    this.context = context;
  }
  
  public final void run() {
    CharlesFrame frame = new CharlesFrame(this.context);
    context.getConfiguration().addPropertyChangeListener("userInterfaceConfiguration", new UiConfigChangeListener(this, frame));
    main.openBaseUserInterface(this.context);
  }
  
}
