/*
 * A Runnable that replays one transaction through its Repeater on a pool thread and passes the
 * select flag through. It catches IOException and ProxyException and drops them, so the pool
 * thread carries on.
 */
package com.xk72.charles.repeat;

import com.xk72.charles.model.Transaction;
import com.xk72.proxy.ProxyException;

import java.io.IOException;

final class TransactionRepeatTask implements Runnable {
    private Transaction transaction;
    private boolean select;
    private Repeater repeater;

    TransactionRepeatTask(final Repeater repeater, final Transaction transaction, final boolean select) {
        this.repeater = repeater;
        this.transaction = transaction;
        this.select = select;
    }

    @Override
    public final void run() {
        try {
            repeater.replayTransaction(transaction, select);
        } catch (final IOException ignored) {
            // Ignored
        } catch (final ProxyException ignored) {
            // Ignored
        }
    }
}
