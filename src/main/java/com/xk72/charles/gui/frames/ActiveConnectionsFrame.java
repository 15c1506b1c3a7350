/*
 * Shows the proxy transactions still in progress as a table with three columns: URL, status and
 * download progress. Request and response progress callbacks add the event to ActiveTableModel,
 * which ignores an event it already holds. Completion, exception, blocking or cancellation removes
 * the event, and the other listener callbacks do nothing. Both kinds of change are posted to the
 * Swing event thread, which also reads the list, so they apply in the order the callbacks arrived.
 * Right-clicking a row offers to terminate that transaction through TransactionPopupListener.
 */
package com.xk72.charles.gui.frames;

import com.xk72.charles.gui.lib.JTableFrame;
import com.xk72.charles.gui.lib.MemoryJTable;
import com.xk72.charles.gui.lib.TableColumns;
import com.xk72.charles.gui.lib.UnitFormatter;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyListener;
import com.xk72.proxy.websocket.WebSocketMessage;

import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class ActiveConnectionsFrame extends JTableFrame implements FrameMarker, ProxyListener {
  private ActiveTableModel activeTableModel;

  public ActiveConnectionsFrame() {
    super("Active Connections");
  }

  /**
   * activeTableModel is only assigned here, so every add and remove callback depends on makeTable
   * having run first.
   */
  protected JTable makeTable() {
    activeTableModel = new ActiveTableModel();
    MemoryJTable table = new MemoryJTable(activeTableModel, "ActiveConnectionsFrame.TABLE_COLUMN_STATES") {
      protected void layoutColumns() {
        // Gives the URL column half the width and the status and download columns a quarter each.
        TableColumns.distributeColumnWidths(this, new int[]{0, 1, 2}, new float[]{0.50f, 0.25f, 0.25f});
      }
    };
    table.addMouseListener(new TransactionPopupListener(this));
    return table;
  }

  public void transactionConnect(ProxyEvent proxyEvent) {
  }

  public void receivedRequestAddress(ProxyEvent proxyEvent) {
  }

  public void receivedRequestURL(ProxyEvent proxyEvent) {
  }

  public void receivedRequestHeader(ProxyEvent proxyEvent) {
  }

  public void resolvingRemote(ProxyEvent proxyEvent) {
  }

  public void connectingToRemote(ProxyEvent proxyEvent) {
  }

  public void connectedToRemote(ProxyEvent proxyEvent) {
  }

  public void receivedRequest(ProxyEvent proxyEvent) {
    activeTableModel.addTransaction(proxyEvent);
  }

  /**
   * Body chunks arrive many times per transfer; after the first call each one adds nothing and
   * only refreshes the row's progress.
   */
  public void receivingRequestBody(ProxyEvent proxyEvent, byte[] byteBuffer, int amount) {
    activeTableModel.addTransaction(proxyEvent);
  }

  public void receivedResponseHeader(ProxyEvent proxyEvent) {
    activeTableModel.addTransaction(proxyEvent);
  }

  public void receivingResponseBody(ProxyEvent proxyEvent, byte[] byteBuffer, int amount) {
    activeTableModel.addTransaction(proxyEvent);
  }

  public void receivedResponse(ProxyEvent proxyEvent) {
    activeTableModel.addTransaction(proxyEvent);
  }

  public void webSocketEstablished(ProxyEvent proxyEvent) {
  }

  public void receivingRequestWebSocketMessage(ProxyEvent proxyEvent, WebSocketMessage wsMessage) {
  }

  public void receivingResponseWebSocketMessage(ProxyEvent proxyEvent, WebSocketMessage wsMessage) {
  }

  public void requestWebSocketMessageParsingAborted(ProxyEvent proxyEvent) {
  }

  public void responseWebSocketMessageParsingAborted(ProxyEvent proxyEvent) {
  }

  /**
   * Every way a transaction ends removes its row; removing an event that was never added leaves
   * the list unchanged.
   */
  public void transactionComplete(ProxyEvent proxyEvent) {
    activeTableModel.removeTransaction(proxyEvent);
  }

  public void transactionException(ProxyEvent proxyEvent) {
    activeTableModel.removeTransaction(proxyEvent);
  }

  public void transactionBlocked(ProxyEvent proxyEvent) {
    activeTableModel.removeTransaction(proxyEvent);
  }

  public void cancelTransaction(ProxyEvent proxyEvent) {
    activeTableModel.removeTransaction(proxyEvent);
  }

  static class ActiveTableModel extends AbstractTableModel {
    private final UnitFormatter formatter = new UnitFormatter();
    /**
     * Rows in arrival order, read and changed only on the Swing event thread.
     */
    private final ArrayList<ProxyEvent> transactions = new ArrayList<ProxyEvent>();

    public int getRowCount() {
      return transactions.size();
    }

    public String getColumnName(int i) {
      switch (i) {
        case 0:
          return "URL";
        case 1:
          return "Status";
        case 2:
          return "Download";
      }
      return null;
    }

    public int getColumnCount() {
      return 3;
    }

    /**
     * Row i is checked against the list size, so an index past the end yields null rather than an
     * exception; i1 selects the column.
     */
    public Object getValueAt(int i, int i1) {
      if (i < transactions.size()) {
        ProxyEvent proxyEvent = transactions.get(i);
        switch (i1) {
          case 0:
            return proxyEvent.toString();
          case 1:
            return Transaction.getStatusText(proxyEvent.getStatus());
          case 2:
            // Starts at -1 so that a missing response header falls through to the size-only text.
            long totalLength = -1;
            if (proxyEvent.getResponseHeader() != null) {
              totalLength = proxyEvent.getResponseHeader().getLongField("Content-Length");
            }
            // With a positive Content-Length the cell shows received size over total plus a
            // rounded percentage; for example 512 of 2048 bytes gives 100 × 512 / 2048 = 25, shown
            // as "(25%)". Otherwise only the received size is shown.
            if (totalLength > 0) {
              return formatter.formatBytes(proxyEvent.getResponseSize()) + " / " + formatter.formatBytes(totalLength) + " (" + Math.round(100d * ((double)proxyEvent.getResponseSize()) / ((double)totalLength)) + "%)";
            } else {
              return "" + formatter.formatBytes(proxyEvent.getResponseSize());
            }
          // Not a visible column: TransactionPopupListener asks for column -1 to get the row's
          // ProxyEvent itself.
          case -1:
            return proxyEvent;
        }
      }
      return null;
    }

    /**
     * The contains check keeps each event to one row. A change is fired even when nothing was
     * added, so the row is redrawn. Proxy threads call this, so the list changes on the Swing
     * thread that reads it.
     */
    public void addTransaction(final ProxyEvent proxyEvent) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          if (!transactions.contains(proxyEvent)) {
            transactions.add(proxyEvent);
          }
          fireTableDataChanged();
        }
      });
    }

    public void removeTransaction(final ProxyEvent proxyEvent) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          // invokeLater keeps its order, so this runs after any add queued earlier for the same
          // event; the change is fired even if nothing was removed.
          transactions.remove(proxyEvent);
          fireTableDataChanged();
        }
      });
    }
  }
}
