package com.xk72.charles.gui.session;

import com.xk72.charles.model.Transaction;
import com.xk72.proxy.ProxyEvent;

/**
 * The note shown after a transaction's name in the session tree: how far an unfinished exchange
 * has got, or why it failed.
 */
public final class TransactionDetails {

    private TransactionDetails() {
    }

    /**
     * Null for a transaction that completed normally.
     */
    public static Object getDetails(Transaction transaction) {
        switch (transaction.getStatus()) {
            case ProxyEvent.STATUS_COMPLETE:
                return null;
            case ProxyEvent.STATUS_EXCEPTION:
                // A failure with no exception recorded still gets a note, just without a message.
                return transaction.getException() != null ? "Failed: " + transaction.getException().getMessage() : "Failed";
            default:
                // Any other status is shown as its status text.
                return Transaction.getStatusText(transaction.getStatus());
        }
    }
}
