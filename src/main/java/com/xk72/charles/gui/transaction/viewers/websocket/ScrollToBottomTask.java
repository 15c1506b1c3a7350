/*
 * A Runnable that scrolls the viewer's HTML panel to its bottom, so it can be queued to run after
 * pending Swing events.
 */
package com.xk72.charles.gui.transaction.viewers.websocket;

import java.awt.Rectangle;

final class ScrollToBottomTask implements Runnable {
  private WebSocketViewer viewer;

  ScrollToBottomTask(WebSocketViewer viewer) {
    this.viewer = viewer;
  }

  @Override
  public final void run() {
    // The zero-size rectangle at the largest y asks for the lowest point of the panel to be
    // brought into view.
    viewer.htmlPanel.scrollRectToVisible(new Rectangle(0, Integer.MAX_VALUE, 0, 0));
  }
}
