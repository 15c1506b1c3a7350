/*
 * Document listener on the descriptor text that treats every kind of edit the same way:
 * insertions, removals and attribute changes all tell the details panel to record the latest
 * descriptor value.
 */
package com.xk72.charles.gui.transaction.viewers;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class DescriptorTextListener implements DocumentListener {
    private TransactionViewerContentTypeManager$ViewerContentTypeDetailsPanel panel;

    DescriptorTextListener(TransactionViewerContentTypeManager$ViewerContentTypeDetailsPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void insertUpdate(DocumentEvent e) {
        panel.setLatestDescriptorValue();
    }

    @Override
    public final void removeUpdate(DocumentEvent e) {
        panel.setLatestDescriptorValue();
    }

    @Override
    public final void changedUpdate(DocumentEvent e) {
        panel.setLatestDescriptorValue();
    }
}
