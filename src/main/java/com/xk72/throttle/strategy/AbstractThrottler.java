/*
 * Base for tick-based throttlers. While enabled, run executes on a background thread, zeroing
 * bytesThisTick each second and waking threads waiting on this object, where subclasses' acquire
 * methods spend a per-second byte budget. throttle and delay add sleeps for pacing, random aborts
 * and latency. Both are skipped when disabled or when the stats report inactive.
 */
package com.xk72.throttle.strategy;

import com.xk72.throttle.ConnectionStats;
import com.xk72.throttle.ProxyAbortIOException;
import com.xk72.throttle.Throttler;
import com.xk72.util.BackgroundTasks;

public abstract class AbstractThrottler implements Throttler, Runnable {

    private static final int WAIT_MS = 1000;
    /**
     * Bytes granted in the current one-second tick, guarded by synchronized(this).
     */
    protected int bytesThisTick;
    protected volatile boolean enabled = false;
    /**
     * A separate monitor for the tick sleep, so setEnabled(false) can wake run early without
     * touching waiters on this.
     */
    private final Object lock = new Object();

    public AbstractThrottler() {
        bytesThisTick = 0;
    }

    public final void stop() {
        setEnabled(false);
    }

    public void run() {
        while (enabled) {
            synchronized (this) {
                bytesThisTick = 0;
                notifyAll();
            }
            try {
                synchronized (lock) {
                    lock.wait(WAIT_MS);
                }
            } catch (InterruptedException e) { /* ok */ }
        }
    }

    public final void throttle(int resLen, long st, ConnectionStats stats) throws ProxyAbortIOException {

        if (!enabled || !stats.isActive()) return;

        // randomly abort transfers when the tunnel is below 100%, more likely for larger transfers
        if (resLen > 0 && stats.getTunnelPercent() < 100) {
            // For example, tunnel 50 and a 20480-byte transfer give 0.5 squared, or 0.25, so about
            // three in four such transfers abort. Reads under 10240 bytes get an exponent below 1.
            final double factor = stats.getTunnelPercent() / 100.0;
            final double threshold = Math.pow(factor, resLen / REFERENCE_BYTES);
            if (Math.random() > threshold) throw new ProxyAbortIOException();
        }

        final long cur = System.currentTimeMillis() - st;
        // The minimum duration for this many bytes: 500 bytes at 1000 per second gives 500 ms,
        // less the time the transfer already took.
        final long delay = 1000 * resLen / stats.getBytesAllowed();

        if (cur >= delay) return;

        try {
            Thread.sleep(delay - cur);
        } catch (InterruptedException ignored) { /* ok */ }
    }

    public final void delay(ConnectionStats stats) {
        if (!enabled || !stats.isActive()) return;
        int delay = stats.getLatencyMs();
        if (delay <= 0) return;
        try {
            Thread.sleep(delay);
        } catch (InterruptedException ignored) { /* ok */ }
    }

    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * Only a real change starts or stops run. Enabling submits this to BackgroundTasks, and
     * disabling notifies lock so run sees the flag and exits. The final notifyAll releases any
     * acquire waiting on this so it rechecks enabled.
     */
    public final void setEnabled(final boolean enabled) {
        if (enabled != this.enabled) {
            synchronized (lock) {
                this.enabled = enabled;
                if (enabled) {
                    BackgroundTasks.execute(this);
                } else {
                    lock.notify();
                }
            }
        }
        synchronized (this) {
            notifyAll();
        }
    }

    private static double REFERENCE_BYTES = 10240;
}
