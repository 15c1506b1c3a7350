package com.xk72.throttle;

public interface Throttler {

    /**
     * Request bytes from the Throttler. The throttler will sleep until it is
     * satisfied that the caller will not exceed the maximum allowed throughput.
     *
     * @param requested the number of bytes requested
     * @param stats     the statistics to use when throttling
     * @return The number of bytes allowed, which may be less than the number
     *         requested.
     */
    int acquire(int requested, ConnectionStats stats);

    /**
     * Causes the current thread to wait to simulate network latency.
     *
     * @param stats the statistics to use when throttling
     */
    void delay(ConnectionStats stats);

    /**
     * Sleeps as needed so that a transfer keeps within the allowed rate, and
     * may abort the transfer to simulate an unreliable tunnel.
     *
     * @param bytes the number of bytes transferred
     * @param ts    the time at which the transfer started
     * @param stats the statistics to use when throttling
     */
    void throttle(int bytes, long ts, ConnectionStats stats) throws ProxyAbortIOException;

    /**
     * While disabled, every call on an AbstractThrottler returns at once without waiting.
     */
    boolean isEnabled();

    /**
     * Enabling starts the per-second tick; disabling stops it and wakes any waiting callers.
     */
    void setEnabled(boolean enabled);

    /**
     * Cleans up the Throttler. Stops all Threads.
     */
    void stop();
}
