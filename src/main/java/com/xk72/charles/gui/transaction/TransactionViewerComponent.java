package com.xk72.charles.gui.transaction;

import com.xk72.charles.model.ModelNode;

import java.awt.Component;

/**
 * A tab of a view frame. Its component carries the viewer itself under the client property
 * "myClientProperty", so the frame can find which viewer fills the selected tab.
 */
public interface TransactionViewerComponent {
    /**
     * This component carries the viewer under the client property named above.
     */
    Component getComponent();

    String getTitle();

    void display(ModelNode[] nodes);
}
