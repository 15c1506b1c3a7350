/*
 * Wraps an InputStream so that reads pass through a Throttler, using the given ConnectionStats.
 * Each read is capped by acquire and then paced by throttle, based on the time measured around the
 * underlying read. The first read after construction or after stopThrottling also waits the
 * simulated latency once. Marking, skipping, available and close go straight to the wrapped
 * stream.
 */
package com.xk72.throttle;

import java.io.IOException;
import java.io.InputStream;

public final class ThrottledInputStream extends InputStream {

    private final InputStream stream;
    private final Throttler throttler;
    private final ConnectionStats stats;
    /**
     * While false, the next successful read calls delay and then sets it, so the latency is paid
     * once per arming.
     */
    private boolean connected;

    public ThrottledInputStream(InputStream stream, Throttler throttler, ConnectionStats stats) {
        this.stream = stream;
        this.throttler = throttler;
        this.stats = stats;
    }

    private boolean isConnected() {
        return connected;
    }

    public final void stopThrottling() {
        connected = false;
    }

    /**
     * Marks the stream connected, so no latency is added until stopThrottling() is called.
     */
    public final void startThrottling() {
        connected = true;
    }

    public final int read() throws IOException {
        long st = System.currentTimeMillis();
        int val = stream.read();
        // At end of stream no budget, pacing or latency is spent.
        if (val == -1) return val;
        throttler.throttle(1, st, stats);
        throttler.acquire(1, stats);
        if (!connected) {
            throttler.delay(stats);
            connected = true;
        }
        return val;
    }

    public final int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    public final int read(byte[] b, int off, int len) throws IOException {

        // Only the granted length is read, so a call may return fewer bytes than len even when
        // more are buffered.
        final int reqLen = throttler.acquire(len, stats);

        // The clock starts after acquire, so time spent waiting for budget does not count toward
        // the pacing in throttle.
        long st = System.currentTimeMillis();
        final int resLen = stream.read(b, off, reqLen);

        throttler.throttle(resLen, st, stats);

        if (!connected) {
            throttler.delay(stats);
            connected = true;
        }

        return resLen;
    }

    public final boolean markSupported() {
        return stream.markSupported();
    }

    public final void mark(int readlimit) {
        stream.mark(readlimit);
    }

    public final int available() throws IOException {
        return stream.available();
    }

    public final void close() throws IOException {
        stream.close();
    }

    public final void reset() throws IOException {
        stream.reset();
    }

    public final long skip(long n) throws IOException {
        return stream.skip(n);
    }
}
