package com.xk72.charles.gui.transaction;

import com.xk72.charles.gui.find.ModelNodeHit;
import com.xk72.charles.model.Transaction;

import java.awt.Component;

/**
 * One side of a transaction (request or response) in its viewers.
 */
public interface TransactionPanel {
    /**
     * TransactionTab takes this component once, so it must stay the same across displays.
     */
    Component getComponent();

    /**
     * Shows the side of the transaction that side names (bit 1 set: the request).
     */
    void display(Transaction transaction, int side);

    void clear();

    /**
     * Writes the edits of the viewers shown back into the transaction; false when one cannot.
     */
    boolean commitEdits();

    /**
     * Header and body viewers in one row of tabs, or the body viewers below the header ones.
     */
    void setCombined(boolean combined);

    /**
     * Shows the hit in the viewer that contains it, selecting that viewer's tab.
     */
    void showHit(ModelNodeHit hit);
}
