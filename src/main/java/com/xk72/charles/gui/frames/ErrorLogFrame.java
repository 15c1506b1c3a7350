/*
 * A LogFrame whose only difference is its "Error Log" title.
 */
package com.xk72.charles.gui.frames;

public class ErrorLogFrame extends LogFrame implements FrameMarker {
  public ErrorLogFrame() {
    super("Error Log");
  }
}
