/*
 * Runnable that waits one second and then asks the details panel to parse its most recently stored
 * descriptor text. An interrupt only shortens the wait, and the parse still runs.
 */
package com.xk72.charles.gui.transaction.viewers;

final class DelayedDescriptorParser implements Runnable {
    private TransactionViewerContentTypeManager$ViewerContentTypeDetailsPanel panel;

    DelayedDescriptorParser(TransactionViewerContentTypeManager$ViewerContentTypeDetailsPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            // interrupted early; parse anyway
        }
        panel.parseLatestDescriptorValue();
    }
}
