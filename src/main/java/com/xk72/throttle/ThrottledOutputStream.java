/*
 * Wraps an OutputStream so that writes pass through a Throttler. The first write after
 * construction or after stopThrottling waits the simulated latency once. After that, each write is
 * split into the lengths that acquire grants, and each piece is written and then paced by
 * throttle. flush and close go straight to the wrapped stream.
 */
package com.xk72.throttle;

import java.io.IOException;
import java.io.OutputStream;

public final class ThrottledOutputStream extends OutputStream {

    private final OutputStream stream;
    private final Throttler throttler;
    private final ConnectionStats stats;
    private boolean connected;

    public ThrottledOutputStream(OutputStream stream, Throttler throttler, ConnectionStats stats) {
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

    public final void startThrottling() {
        connected = true;
    }

    public final void write(int b) throws IOException {
        if (!connected) {
            throttler.delay(stats);
            connected = true;
        }
        throttler.acquire(1, stats);
        long st = System.currentTimeMillis();
        stream.write(b);
        throttler.throttle(1, st, stats);
    }

    public final void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    public final void write(byte[] b, int off, int len) throws IOException {
        if (!connected) {
            throttler.delay(stats);
            connected = true;
        }
        // Loops until all len bytes are written, advancing the offset by each grant. For example,
        // len 3000 with grants of 1000 writes slices at off, off+1000 and off+2000. With len 0 it
        // runs once and writes nothing.
        int lenRemaining = len;
        int writeOffset = off;
        while (true) {
            final int length = throttler.acquire(lenRemaining, stats);
            // Timing starts after acquire, so only the actual write is measured against the
            // allowed rate.
            long st = System.currentTimeMillis();
            stream.write(b, writeOffset, length);
            throttler.throttle(length, st, stats);

            lenRemaining -= length;
            if (lenRemaining <= 0) break;
            writeOffset += length;
        }
    }

    public final void close() throws IOException {
        stream.close();
    }

    public final void flush() throws IOException {
        stream.flush();
    }

}
