package com.xk72.charles.gui.transaction;

/**
 * A view frame tab that may be left out (isAvailable) and is emptied when the frame is cleared.
 */
public interface ContentViewer extends TransactionViewerComponent {
    /**
     * Asked before the tab is added; false leaves the viewer out of the frame.
     */
    boolean isAvailable();

    void clear();
}
