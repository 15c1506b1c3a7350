/*
 * Joins two transaction filters with a logical AND, so several criteria act as one filter.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionFilter;

/**
 * Accepts what both filters accept.
 */
final class CombinedFilter implements TransactionFilter {
    private final TransactionFilter first;
    private final TransactionFilter second;

    CombinedFilter(AbstractSessionFrame owner, TransactionFilter first, TransactionFilter second) {
        this.first = first;
        this.second = second;
    }

    public final boolean accept(Transaction transaction) {
        // Short-circuits, so the second filter is not asked when the first one rejects.
        return first.accept(transaction) && second.accept(transaction);
    }
}
