package com.xk72.throttle.strategy;

import com.xk72.throttle.ConnectionStats;

/**
 * Caps each grant at the bandwidth minus an estimated per-packet header, then draws it from the
 * per-tick budget.
 */
public class RateThrottler extends AbstractThrottler {

    /**
     * Request bytes from the Throttler. The throttler will sleep until it is
     * satisfied that the caller will not exceed the maximum allowed throughput.
     *
     * @param reqLen - the number of bytes requested
     * @return The number of bytes allowed, which may be less than the number
     *         requested.
     */
    public final int acquire(final int reqLen, ConnectionStats stats) {

        if (!enabled || !stats.isActive()) return reqLen;

        int maxBandwidth = stats.getBandwidth();
        // For example, a bandwidth of 1500 gives 1448. A bandwidth of 1..52 allows 1 byte, and 0
        // or less means no size cap.
        if (maxBandwidth > ApproximateIPHeaderOverheadPerPacket) {
            maxBandwidth -= ApproximateIPHeaderOverheadPerPacket;
        } else if (maxBandwidth > 0) {
            maxBandwidth = 1;
        } else {
            maxBandwidth = Integer.MAX_VALUE;
        }

        int len = reqLen;
        if (len > maxBandwidth) {
            len = maxBandwidth;
        }

        synchronized (this) {
            int rem = len;
            // Takes as much budget as is left this tick and waits for the next tick for the rest.
            // The full len is returned once paid.
            while (rem > 0 && enabled) {

                int align = Math.min(stats.getBytesAllowed() - bytesThisTick, rem);
                rem -= align;

                bytesThisTick += align;
                if (rem > 0) {
                    try {
                        wait();
                    } catch (InterruptedException ignored) { /* ok */ }
                }
            }
        }
        return len;
    }

    private static final int ApproximateIPHeaderOverheadPerPacket = 52;
}
