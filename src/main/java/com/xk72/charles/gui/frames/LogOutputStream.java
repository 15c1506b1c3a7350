/*
 * Collects bytes written to standard output or error until a newline arrives. It then prepends the
 * log frame's timestamp and a tab and appends the whole line to the pane. Text without a final
 * newline stays buffered.
 */
package com.xk72.charles.gui.frames;

import java.io.OutputStream;
import java.util.Date;

final class LogOutputStream extends OutputStream {
  private final StringBuffer lineBuffer = new StringBuffer();
  private LogFrame logFrame;

  LogOutputStream(LogFrame logFrame) {
    this.logFrame = logFrame;
  }

  public final void write(int i) {
    lineBuffer.append((char) i);
    if (i == '\n') {
      lineBuffer.insert(0, "\t");
      lineBuffer.insert(0, logFrame.sdf.format(new Date()));
      synchronized (logFrame.logPane) {
        logFrame.logPane.append(lineBuffer.toString());
      }
      lineBuffer.setLength(0);
    }
  }
}
