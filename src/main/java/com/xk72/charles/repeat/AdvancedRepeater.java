/*
 * A Repeater that replays the selected transactions for a set number of iterations across a fixed
 * pool of concurrent workers, with optional random pauses between transactions and between
 * iterations. The setters write the settings, and execute passes them on: each RepeatWorker reads
 * the delay fields directly and replays the whole list in each iteration. When a session is set,
 * each replayed event carries a recorder for that session.
 */
package com.xk72.charles.repeat;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.SessionTransactionRecorder;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyTransactionHandler;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AdvancedRepeater extends Repeater {
    /**
     * Both values default to 1, so a run with no settings replays the list once on one thread.
     */
    private int iterations = 1;
    private int concurrency = 1;
    /**
     * Bounds in milliseconds, visible in the package so RepeatWorker can read them. RandomDelay
     * treats a maximum below its minimum as equal to the minimum.
     */
    int transactionMinDelay = 0;
    int transactionMaxDelay = 0;
    int iterationMinDelay = 0;
    int iterationMaxDelay = 0;

    private Session session;

    private AdvancedRepeater(List<Transaction> transactions) {
        super(transactions);
    }

    private AdvancedRepeater(Transaction transaction) {
        super(transaction);
    }

    public AdvancedRepeater(ModelNode[] nodes) {
        super(nodes);
    }

    public final void setSession(final Session session) {
        this.session = session;
    }

    @Override
    public final void execute() {
        if (transactions.isEmpty()) {
            return;
        }

        // concurrency must be at least 1, because newFixedThreadPool rejects a pool size below
        // one.
        final ExecutorService executor = Executors.newFixedThreadPool(concurrency);

        try {
            // The iterations are spread across workers and the first workers take the remainder:
            // 10 iterations with 3 workers gives 4, 3 and 3; with fewer iterations than workers,
            // the extra workers do none.
            for (int i = 0; i < concurrency; i++) {
                executor.execute(new RepeatWorker(this, iterations / concurrency + (i < iterations % concurrency ? 1 : 0)));
            }
        } finally {
            // shutdown stops new submissions but lets the queued workers finish, so execute
            // returns at once while the replays continue.
            executor.shutdown();
        }
    }

    @Override
    protected final void customizeEvent(Transaction source, ProxyTransactionHandler proxy, ProxyEvent event) {
        super.customizeEvent(source, proxy, event);

        // With a session set, each replayed event gets a SessionTransactionRecorder for that
        // session under the recording-listener attribute; without one, only the base class's
        // customisation applies.
        if (session != null) {
            event.setAttribute("com.xk72.charles.ProxyManager.RECORDING_LISTENER", new SessionTransactionRecorder(session));
        }
    }

    private int getConcurrency() {
        return concurrency;
    }

    public final void setConcurrency(final int concurrency) {
        this.concurrency = concurrency;
    }

    private int getIterations() {
        return iterations;
    }

    public final void setIterations(int iterations) {
        this.iterations = iterations;
    }

    private int getIterationMinDelay() {
        return iterationMinDelay;
    }

    public final void setIterationMinDelay(int iterationMinDelay) {
        this.iterationMinDelay = iterationMinDelay;

    }

    private int getIterationMaxDelay() {
        return iterationMaxDelay;
    }

    public final void setIterationMaxDelay(int iterationMaxDelay) {
        this.iterationMaxDelay = iterationMaxDelay;
    }

    private int getTransactionMinDelay() {
        return transactionMinDelay;
    }

    public final void setTransactionMinDelay(int transactionMinDelay) {
        this.transactionMinDelay = transactionMinDelay;
    }

    private int getTransactionMaxDelay() {
        return transactionMaxDelay;
    }

    public final void setTransactionMaxDelay(int transactionMaxDelay) {
        this.transactionMaxDelay = transactionMaxDelay;
    }
}
