/*
 * Terminates a transaction by calling terminate on its exchange handler; InterruptAction calls
 * cancel on the same handler instead. A null transaction or a missing handler makes it do nothing.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.model.Transaction;
import com.xk72.proxy.http.HttpExchangeHandler;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class TerminateAction extends AbstractAction {
    private final Transaction transaction;
    public TerminateAction(Transaction transaction) {
        super("Terminate");
        this.transaction = transaction;
    }

    public void actionPerformed(ActionEvent e) {
        if (transaction != null) {
            HttpExchangeHandler ic = transaction.getInterruptableChannel();
            if (ic != null)
                ic.terminate();
        }
    }

}
