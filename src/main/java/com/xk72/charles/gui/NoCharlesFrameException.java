package com.xk72.charles.gui;

/**
 * Thrown by CharlesFrame.getInstance() while no main window exists (headless mode, or before the
 * window is built).
 */
public class NoCharlesFrameException extends RuntimeException {

  /**
   * It is unchecked, so callers of getInstance need not declare it.
   */
  public NoCharlesFrameException() {
    super("The main window has not been created");
  }

}
