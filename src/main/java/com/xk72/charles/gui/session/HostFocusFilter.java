/*
 * Transaction filter backed by a shared HostFilter. It checks each transaction's location against
 * the focus patterns current at call time, so focus changes take effect on the next accept.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionFilter;

/**
 * Accepts the transactions to focused hosts.
 */
public class HostFocusFilter implements TransactionFilter {
    private final HostFilter hostFilter;

    public HostFocusFilter(HostFilter hostFilter) {
        this.hostFilter = hostFilter;
    }

    /**
     * Rejects everything while the host filter has no configuration set.
     */
    public boolean accept(Transaction transaction) {
        return hostFilter.matches(transaction.toLocation());
    }
}
