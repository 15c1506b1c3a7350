/*
 * Adapts a ThrottleConfig to ConnectionStats for uploaded data: the config's upload bytes are
 * scaled by the tunnel controller, and the latency is halved.
 */
package com.xk72.throttle;

final class UploadStats implements ConnectionStats {

    private ThrottleConfig config;

    UploadStats(ThrottleConfig config) {
        this.config = config;
    }

    public final int getTunnelPercent() {
        return config.getTunnelPercent();
    }

    public final int getBytesAllowed() {
        return config.tunnelController.scaleToTunnel(config.getUploadBytes());
    }

    public final int getLatencyMs() {
        // Integer division: 300 ms configured gives 150, and 1 gives 0, so no sleep.
        return config.getLatency() / 2;
    }

    public final int getBandwidth() {
        return config.getBandwidth();
    }

    public final boolean isActive() {
        return config.isActive();
    }
}
