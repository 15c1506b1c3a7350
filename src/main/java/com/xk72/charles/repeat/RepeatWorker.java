/*
 * Carries out one worker's share of an advanced repeat. It replays the repeater's whole
 * transaction list repeatCount times in order. Before each iteration after the first it sleeps a
 * random iteration delay, and before each transaction after the first in an iteration it sleeps a
 * random transaction delay. Replay failures are caught and dropped, so one failed request does not
 * stop the loop.
 */
package com.xk72.charles.repeat;

import com.xk72.charles.model.Transaction;
import com.xk72.proxy.ProxyException;

import java.io.IOException;

final class RepeatWorker implements Runnable {
    private int repeatCount;
    private AdvancedRepeater repeater;

    RepeatWorker(final AdvancedRepeater repeater, final int repeatCount) {
        this.repeater = repeater;
        this.repeatCount = repeatCount;
    }

    @Override
    public final void run() {
        // Each worker builds its own generators from the repeater's delay bounds, so the bounds
        // are read once, when the worker starts.
        final RandomDelay iterationDelayGenerator = new RandomDelay(repeater.iterationMinDelay, repeater.iterationMaxDelay);
        final RandomDelay transactionDelayGenerator = new RandomDelay(repeater.transactionMinDelay, repeater.transactionMaxDelay);

        for (int i = 0; i < repeatCount; i++) {
            if (i > 0) {
                final int iterationDelay = iterationDelayGenerator.nextDelay();
                if (iterationDelay > 0) {
                    try {
                        // An interrupt only cuts this pause short; the loop carries on with the
                        // next replay.
                        Thread.sleep(iterationDelay);
                    } catch (InterruptedException ignored) {
                        // Ignored
                    }
                }
            }

            boolean firstTransactionInIteration = true;
            for (final Transaction transaction : repeater.transactions) {
                if (firstTransactionInIteration) {
                    firstTransactionInIteration = false;
                } else {
                    final int transactionDelay = transactionDelayGenerator.nextDelay();
                    if (transactionDelay > 0) {
                        try {
                            Thread.sleep(transactionDelay);
                        } catch (InterruptedException ignored) {
                            // Ignored
                        }
                    }
                }

                try {
                    // Passes false, so no Select property is added to events replayed by workers.
                    repeater.replayTransaction(transaction, false);
                } catch (final IOException ignored) {
                    // Ignored
                } catch (final ProxyException ignored) {
                    // Ignored
                }
            }
        }
    }
}
