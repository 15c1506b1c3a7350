/*
 * Shows a transaction's WebSocket messages as a response viewer. matches accepts only the response
 * side of transactions flagged as WebSocket, showTransaction passes the transaction to the single
 * WebSocketViewer this viewer keeps, and getComponent returns that viewer's component, so the
 * display updates in place.
 */
package com.xk72.charles.gui.transaction.viewers.websocket;

import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.transaction.viewers.lib.BaseViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerUtils;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;

import javax.swing.JComponent;

/**
 * The messages of a WebSocket connection, among the response viewers.
 */
public final class WebSocketBodyViewer extends BaseViewer {

  private final WebSocketViewer messages = new WebSocketViewer();

  @Override
  public String getName() {
    return "WebSocket";
  }

  @Override
  public boolean matches(Transaction t, int side) {
    // Boolean.TRUE.equals treats a null WebSocket flag as not WebSocket.
    return !ViewerUtils.isRequest(side) && Boolean.TRUE.equals(t.getWebSocket());
  }

  @Override
  public JComponent getComponent() {
    return (JComponent) messages.getComponent();
  }

  @Override
  public TableColumns showTransaction(Transaction t, int side) {
    messages.display(new ModelNode[]{t});
    return null;
  }

  /**
   * The messages are shown in place.
   */
  @Override
  protected void showView(Transaction t, TableColumns result) {
  }

  @Override
  public void clear() {
    messages.clear();
  }
}
