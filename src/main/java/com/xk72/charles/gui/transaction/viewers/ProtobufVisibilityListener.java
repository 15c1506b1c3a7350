/*
 * Item listener that shows the details section of the content-type form only while the protobuf
 * content type is selected, and then repacks the enclosing dialog so it resizes to fit.
 */
package com.xk72.charles.gui.transaction.viewers;

import java.awt.Dialog;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.SwingUtilities;

final class ProtobufVisibilityListener implements ItemListener {
    private TransactionViewerContentTypeManager$ViewerContentTypeFormPanel panel;

    ProtobufVisibilityListener(TransactionViewerContentTypeManager$ViewerContentTypeFormPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void itemStateChanged(ItemEvent itemEvent) {
        if (itemEvent.getItem() != null && itemEvent.getItem().equals(TransactionViewer.ViewerContentType.PROTOBUF)) {
            boolean isVisible = itemEvent.getStateChange() == ItemEvent.SELECTED;
            // Events for any item other than protobuf are ignored. Visibility and repacking change
            // only when the state actually differs, so a repeated event does not repack the
            // dialog.
            if (panel.details.isVisible() != isVisible) {
                panel.details.setVisible(isVisible);
                Dialog dialog = (Dialog) SwingUtilities.getAncestorOfClass(Dialog.class, panel);
                if (dialog != null)
                    dialog.pack();
            }
        }
    }
}
