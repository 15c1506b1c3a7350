/*
 * Shows a Terminate menu for the table row under the pointer and interrupts that transaction when
 * the item is chosen.
 */
package com.xk72.charles.gui.frames;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.http.HttpExchangeHandler;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

final class TransactionPopupListener extends MouseAdapter {
  private ActiveConnectionsFrame connectionsFrame;

  TransactionPopupListener(ActiveConnectionsFrame connectionsFrame) {
  }

  /**
   * Both press and release are checked because platforms differ on which of them is the popup
   * trigger.
   */
  public final void mousePressed(MouseEvent e) {
    if (e.isPopupTrigger()) {
      showPopupMenu(e);
      e.consume();
    }
  }

  public final void mouseReleased(MouseEvent e) {
    if (e.isPopupTrigger()) {
      showPopupMenu(e);
      e.consume();
    }
  }

  private void showPopupMenu(MouseEvent e) {
    JTable table = (JTable) e.getSource();
    int row = table.rowAtPoint(e.getPoint());
    // Column -1 makes the model return the row's ProxyEvent instead of display text.
    final ProxyEvent valueAt = (ProxyEvent) table.getValueAt(row, -1);

    JPopupMenu popup = new JPopupMenu();
    popup.add(new AbstractAction("Terminate") {
      public void actionPerformed(ActionEvent actionEvent) {
        // Transactions with status 80 or 90 are left alone, as is one without an interruptible
        // channel.
        if (valueAt.getStatus() != 80 && valueAt.getStatus() != 90) {
          HttpExchangeHandler tr = valueAt.getInterruptableChannel();
          if (tr != null) {
            tr.interrupt();
          }
        }
      }
    });

    popup.show((Component) e.getSource(), e.getX(), e.getY());
  }
}
