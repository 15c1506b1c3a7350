package com.xk72.throttle.strategy;

import com.xk72.throttle.ConnectionStats;

/**
 * Grants at most a tenth of the per-second allowance per call, e.g. 1000 bytes when 10000 bytes/s
 * is allowed.
 */
public final class ChunkThrottler extends AbstractThrottler {

    public final int acquire(int bytes, ConnectionStats stats) {

        if (!enabled || !stats.isActive()) return bytes;

        final int bytesAllowed = stats.getBytesAllowed();
        synchronized (this) {
            while (enabled) {
                if (bytes > bytesAllowed / CHUNK_DIVISOR) {
                    bytes = bytesAllowed / CHUNK_DIVISOR;
                }
                // Waits for the next tick unless the remaining budget covers the chunk.
                // If throttling is disabled while waiting, the chunk is returned anyway.
                if (stats.getBytesAllowed() - bytesThisTick >= bytes) {
                    bytesThisTick += bytes;
                    break;
                }
                try {
                    wait();
                } catch (InterruptedException ignored) { /* ok */ }
            }
        }
        return bytes;
    }

    private static final int CHUNK_DIVISOR = 10;
}
