/*
 * Cancels a running transaction by calling cancel on its exchange handler. Nothing happens when
 * the transaction is null or has no handler.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.model.Transaction;
import com.xk72.proxy.http.HttpExchangeHandler;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class InterruptAction extends AbstractAction {
    private final Transaction transaction;
    public InterruptAction(Transaction transaction) {
        super("Cancel");
        this.transaction = transaction;
    }

    public void actionPerformed(ActionEvent e) {
        if (transaction != null) {
            HttpExchangeHandler ic = transaction.getInterruptableChannel();
            // The handler can be null, so it is checked before the call.
            if (ic != null)
                ic.cancel();
        }
    }

}
