/*
 * Switches a transaction's request or response viewer to a chosen content type and opens a dialog
 * for the protobuf descriptor, message type and delimited flag. actionPerformed edits a copy of
 * the stored config, or a fresh one if none is stored, sets the type and fills the details panel
 * from it. Only when OK is pressed are the panel values written back and the config stored as a
 * transaction property. The low bit of mode picks the property, and loadConfig and saveConfig both
 * use it.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.lib.AddRemoveTableHelper;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager;
import com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager$ViewerContentTypeConfig;
import com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager$ViewerContentTypeDetailsPanel;
import com.xk72.charles.model.Transaction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;

public class ViewAsTypeAction extends AbstractAction {

  private final TransactionViewer.ViewerContentType contentType;
  private final TransactionHolder holder;
  /**
   * ViewAsTypeMenu passes 1 for the request side and 2 for the response side; 2 & 1 is 0, so 2
   * selects the response property.
   */
  final int mode;

  public ViewAsTypeAction(final TransactionHolder holder, final int mode, final TransactionViewer.ViewerContentType contentType) {
    // The ellipsis in the menu text shows that choosing the item opens a dialog.
    super(contentType.getDisplayName() + "\u2026");

    this.holder = holder;
    this.mode = mode;
    this.contentType = contentType;
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    final Transaction current = this.holder.getTransaction();
    if (current != null) {
      // A copy is edited, so cancelling the dialog leaves the stored config unchanged, including
      // its type.
      final TransactionViewerContentTypeManager$ViewerContentTypeConfig config = loadConfig(current);
      config.setType(this.contentType);

      final TransactionViewerContentTypeManager$ViewerContentTypeDetailsPanel panel = new TransactionViewerContentTypeManager$ViewerContentTypeDetailsPanel();
      panel.setDescriptor(config.getProtobufDescriptor());
      panel.setMessageType(config.getProtobufMessageType());
      panel.setDelimited(config.isProtobufDelimited());

      ActionListener okListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          config.setProtobufDescriptor(panel.getDescriptor());
          config.setProtobufMessageType(panel.getMessageType());
          config.setProtobufDelimited(panel.getDelimited());
          // This is the only place the config is stored, so the new type takes effect only after
          // OK.
          saveConfig(current, config);
        }
      };

      AddRemoveTableHelper.showDialog("Enter Details", panel, okListener, CharlesFrame.getMainFrame());
    }
  }

  // bit 1 of the mode selects the request side, otherwise the response side
  private TransactionViewerContentTypeManager$ViewerContentTypeConfig loadConfig(final Transaction current) {
    final TransactionViewerContentTypeManager$ViewerContentTypeConfig config;
    if ((this.mode & 1) != 0) {
      config = (TransactionViewerContentTypeManager$ViewerContentTypeConfig) current.getProperty("com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager.REQUEST_VIEWER_CONTENT_TYPE_PROPERTY");
      if (config == null) return new TransactionViewerContentTypeManager$ViewerContentTypeConfig();
    } else {
      config = (TransactionViewerContentTypeManager$ViewerContentTypeConfig) current.getProperty("com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager.RESPONSE_VIEWER_CONTENT_TYPE_PROPERTY");
      if (config == null) return new TransactionViewerContentTypeManager$ViewerContentTypeConfig();
    }

    // The copy carries all four fields, so changes made in actionPerformed reach the transaction
    // only when saveConfig replaces the stored object.
    return new TransactionViewerContentTypeManager$ViewerContentTypeConfig(config.getType(), config.getProtobufDescriptor(), config.getProtobufMessageType(), config.isProtobufDelimited());
  }

  private void saveConfig(final Transaction current, final TransactionViewerContentTypeManager$ViewerContentTypeConfig config) {
    if ((this.mode & 1) != 0)
      current.putProperty("com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager.REQUEST_VIEWER_CONTENT_TYPE_PROPERTY", config, true);
    else
      current.putProperty("com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager.RESPONSE_VIEWER_CONTENT_TYPE_PROPERTY", config, true);
  }

}
