package com.xk72.throttle;

/**
 * Per-direction throttling limits read by a Throttler. Upload and download each get their own
 * implementation over the same configuration.
 */
public interface ConnectionStats {

    /**
     * Returns the amount of data, as a percentage of the entire tunnel,
     * being sent through the tunnel.
     *
     * @return the amount of data, as a percentage of the entire tunnel,
     *         being sent through the tunnel
     */
    int getTunnelPercent();

    /**
     * Returns the maximum number of bytes allowed to be transfered
     * per second.
     */
    int getBytesAllowed();

    /**
     * Returns the latency in ms, applied before the transfer begins.
     */
    int getLatencyMs();

    /**
     * Returns the limit used to cap the size of a single transfer.
     */
    int getBandwidth();

    /**
     * Returns true if throttling is active for this connection.
     */
    boolean isActive();
}
