/*
 * Produces delays drawn uniformly from the minimum to the maximum, both included, or always the
 * minimum when the maximum is not above it.
 */
package com.xk72.charles.repeat;

import java.util.Random;

final class RandomDelay {
    private final int minDelay;
    private final int maxDelay;
    private final int range;
    private final Random random;

    public RandomDelay(int minDelay, int maxDelay) {
        this.minDelay = minDelay;
        this.maxDelay = Math.max(minDelay, maxDelay);
        this.range = this.maxDelay - this.minDelay;
        this.random = range == 0 ? null : new Random();
    }

    public final int nextDelay() {
        if (range == 0) {
            return minDelay;
        } else {
            // nextInt(range + 1) yields 0 to range, so a minimum of 100 and a maximum of 300 give
            // values from 100 to 300.
            return minDelay + random.nextInt(range + 1);
        }
    }
}
