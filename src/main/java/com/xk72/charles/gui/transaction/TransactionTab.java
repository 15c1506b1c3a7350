/*
 * Wraps a request panel, a response panel or both as one tab, stacking them in a vertical split
 * that shares extra height equally when both exist. Each call is passed on to whichever panels are
 * present. display gives both panels the first node as a Transaction, each with its fixed side.
 */
package com.xk72.charles.gui.transaction;

import com.xk72.charles.gui.find.ModelNodeHit;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

/**
 * A tab of a transaction frame showing the request, the response, or both one above the other.
 */
public class TransactionTab implements TransactionViewerComponent {
    private final String title;
    private final TransactionPanel request;
    private final TransactionPanel response;
    private final JComponent component;

    /**
     * Either panel may be null, not both.
     */
    public TransactionTab(String title, TransactionPanel request, TransactionPanel response) {
        this.title = title;
        this.request = request;
        this.response = response;
        if (request != null && response != null) {
            JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, request.getComponent(), response.getComponent());
            split.setResizeWeight(0.5);
            component = split;
        } else {
            // With one panel its own component is used directly, so it must be a JComponent for
            // the cast.
            component = (JComponent) (request != null ? request : response).getComponent();
        }
        // Stores this tab on the component under "myClientProperty", the key NotesViewer uses for
        // itself.
        component.putClientProperty("myClientProperty", this);
    }

    public Component getComponent() {
        return component;
    }

    public String getTitle() {
        return title;
    }

    public void display(ModelNode[] nodes) {
        Transaction transaction = (Transaction) nodes[0];
        if (request != null)
            request.display(transaction, TransactionViewer.REQUEST);
        if (response != null)
            response.display(transaction, TransactionViewer.RESPONSE);
    }

    /**
     * Hits in the URL or the request go to the request.
     */
    public void showHit(ModelNodeHit hit) {
        // where is a bit mask; a hit with none of the three request bits goes to the response
        // panel. When the chosen panel is null the hit is dropped, not sent to the other one.
        boolean inRequest = (hit.getWhere() & (ModelNodeHit.URL | ModelNodeHit.REQUEST_HEADER | ModelNodeHit.REQUEST_BODY)) != 0;
        TransactionPanel panel = inRequest ? request : response;
        if (panel != null)
            panel.showHit(hit);
    }

    /**
     * Both panels switch layout together, each redisplaying its current transaction.
     */
    public void setCombined(boolean combined) {
        if (request != null)
            request.setCombined(combined);
        if (response != null)
            response.setCombined(combined);
    }

    public void clear() {
        if (request != null)
            request.clear();
        if (response != null)
            response.clear();
    }
}
