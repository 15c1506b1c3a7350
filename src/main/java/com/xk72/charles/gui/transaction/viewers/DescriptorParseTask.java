/*
 * Runnable that hands a descriptor string, captured when the task is created, to the details
 * panel's parseDescriptor. The parse therefore works on that fixed text even if the field changes
 * before the task runs.
 */
package com.xk72.charles.gui.transaction.viewers;

final class DescriptorParseTask implements Runnable {
    private String descriptor;
    private TransactionViewerContentTypeManager$ViewerContentTypeDetailsPanel panel;

    DescriptorParseTask(TransactionViewerContentTypeManager$ViewerContentTypeDetailsPanel panel, String descriptorText) {
        this.panel = panel;
        this.descriptor = descriptorText;
    }

    @Override
    public final void run() {
        panel.parseDescriptor(descriptor);
    }
}
