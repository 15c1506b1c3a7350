package com.xk72.throttle;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * The limits one throttle applies: byte rates per second in each direction, the round-trip
 * latency in ms and the largest single transfer (bandwidth, like a packet size; 0 = no cap). The
 * tunnel percentage follows the TunnelController. A new config is disabled and limits nothing.
 * Throttling is active only when enabled with both byte rates set.
 */
public class ThrottleConfig implements PropertyChangeListener {

    private boolean enabled;
    private int downloadBytes;
    private int uploadBytes;
    private int latency;
    private int bandwidth;
    /**
     * Starts at 100 and changes only through propertyChange. Volatile, so a value set by the
     * notifying thread is seen by readers.
     */
    private volatile int tunnelPercent = 100;

    final TunnelController tunnelController;
    private final ConnectionStats uploadStats = new UploadStats(this);
    private final ConnectionStats downloadStats = new DownloadStats(this);

    public ThrottleConfig() {
        PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
        // Only "tunnel" events reach this config.
        changeSupport.addPropertyChangeListener("tunnel", this);
        // The controller publishes through this support, so its tunnel changes arrive at
        // propertyChange.
        tunnelController = new TunnelController(changeSupport);
    }

    /**
     * Follows the tunnel percentage that the TunnelController publishes.
     */
    public final void propertyChange(PropertyChangeEvent evt) {
        // The new value must be an Integer; null or another type throws here.
        tunnelPercent = (Integer) evt.getNewValue();
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * A rate of 0 in either direction keeps throttling off even when enabled.
     */
    public final boolean isActive() {
        return enabled && downloadBytes > 0 && uploadBytes > 0;
    }

    public final int getDownloadBytes() {
        return downloadBytes;
    }

    public final void setDownloadBytes(int downloadBytes) {
        this.downloadBytes = downloadBytes;
    }

    public final int getUploadBytes() {
        return uploadBytes;
    }

    public final void setUploadBytes(int uploadBytes) {
        this.uploadBytes = uploadBytes;
    }

    public final int getLatency() {
        return latency;
    }

    public final void setLatency(int latency) {
        this.latency = latency;
    }

    public final int getBandwidth() {
        return bandwidth;
    }

    public final void setBandwidth(int bandwidth) {
        this.bandwidth = bandwidth;
    }

    public final int getTunnelPercent() {
        return tunnelPercent;
    }

    public final ConnectionStats getUpstream() {
        return uploadStats;
    }

    public final ConnectionStats getDownstream() {
        return downloadStats;
    }
}
