/*
 * Adapts a ThrottleConfig to ConnectionStats for downloaded data: the byte budget is the config's
 * download bytes scaled by the tunnel controller, and the latency is half the configured value.
 */
package com.xk72.throttle;

final class DownloadStats implements ConnectionStats {

    private ThrottleConfig config;

    DownloadStats(ThrottleConfig config) {
        this.config = config;
    }

    public final int getTunnelPercent() {
        return config.getTunnelPercent();
    }

    public final int getBytesAllowed() {
        return config.tunnelController.scaleToTunnel(config.getDownloadBytes());
    }

    /**
     * Integer division: a configured latency of 300 gives 150 ms, and 1 gives 0, which makes delay
     * skip the sleep.
     */
    public final int getLatencyMs() {
        return config.getLatency() / 2;
    }

    public final int getBandwidth() {
        return config.getBandwidth();
    }

    public final boolean isActive() {
        return config.isActive();
    }
}
