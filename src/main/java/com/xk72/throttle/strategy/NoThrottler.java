/*
 * Pass-through Throttler: acquire grants every requested byte, the pacing and latency methods do
 * nothing, and isEnabled always reports false, so wrapped streams run at full speed.
 */
package com.xk72.throttle.strategy;

import com.xk72.throttle.ConnectionStats;
import com.xk72.throttle.Throttler;

public final class NoThrottler implements Throttler {

    public final int acquire(int reqLen, ConnectionStats stats) {
        return reqLen;
    }

    public final void delay(ConnectionStats stats) { /* no-op */}

    public final boolean isEnabled() {
        return false;
    }

    public final void setEnabled(boolean enabled) { /* no-op */}

    public final void throttle(int resLen, long st, ConnectionStats stats) { /* no-op */}

    public final void stop() { /* no-op */}
}
