package com.xk72.throttle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xk72.throttle.strategy.RateThrottler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ThrottledCopyTest {

    private final RateThrottler throttler = new RateThrottler();

    private static ThrottleConfig config(boolean enabled, int bytesPerSecond) {
        ThrottleConfig config = new ThrottleConfig();
        config.setEnabled(enabled);
        config.setDownloadBytes(bytesPerSecond);
        config.setUploadBytes(bytesPerSecond);
        config.setBandwidth(1500);
        return config;
    }

    /** Seconds taken to copy size bytes through a throttled stream. */
    private double copy(ThrottleConfig config, int size) throws IOException {
        long start = System.nanoTime();
        long copied = new ThrottledInputStream(new ByteArrayInputStream(new byte[size]), throttler, config.getDownstream())
                .transferTo(OutputStream.nullOutputStream());
        assertEquals(size, copied);
        return (System.nanoTime() - start) / 1e9;
    }

    @AfterEach
    void stop() {
        throttler.stop();
    }

    /**
     * A copy takes at least its size at the rate, and twice as long at half the rate: the two
     * are compared with each other, so that a busy machine slowing both fails neither.
     */
    @Test
    void throttledCopyKeepsToTheConfiguredRate() throws IOException {
        throttler.setEnabled(true);
        double slow = copy(config(true, 50_000), 50_000), fast = copy(config(true, 100_000), 50_000);
        assertTrue(slow > 0.8 && slow / fast > 1.4 && slow / fast < 3, "took " + slow + " and " + fast + " s");
    }

    @Test
    void limitsApplyOnlyWhileActive() throws IOException {
        throttler.setEnabled(true);
        // a config that is not enabled, or has no rate, passes data at full speed
        assertTrue(copy(config(false, 10_000), 100_000) < 0.5);
        assertTrue(copy(config(true, 0), 100_000) < 0.5);
        // one grant is at most the bandwidth less the packet overhead
        assertEquals(1448, throttler.acquire(10_000, config(true, 100_000).getDownstream()));
        throttler.setEnabled(false);
        assertEquals(10_000, throttler.acquire(10_000, config(true, 100_000).getDownstream()));
        // a tunnel degraded to half allows half the rate
        ThrottleConfig degraded = config(true, 100_000);
        degraded.tunnelController.setLimits(50, 50, 0);
        assertEquals(50_000, degraded.getDownstream().getBytesAllowed());
        degraded.tunnelController.reset();
    }
}
