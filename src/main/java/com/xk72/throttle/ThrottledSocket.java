/*
 * A ConnectionEndpoint whose streams are wrapped on first request in ThrottledInputStream and
 * ThrottledOutputStream, with a separate throttler for each direction and the config's downstream
 * and upstream stats. The wrappers are cached, so later calls return the same instance and its
 * latency flag. enableThrottling and disableThrottling reach that flag through the getters. With a
 * null throttler or config, the plain streams are returned and those two methods leave them alone.
 */
package com.xk72.throttle;

import com.xk72.proxy.ConnectionEndpoint;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;

public final class ThrottledSocket extends ConnectionEndpoint {

    private final Throttler inputThrottler;
    private final Throttler outputThrottler;

    private final ThrottleConfig config;

    private OutputStream throttledOutput;
    private InputStream throttledInput;

    private ThrottledSocket(final String host, int port, Throttler inputThrottler, Throttler outputThrottler, ThrottleConfig config) throws IOException {
        super(host, port);
        this.inputThrottler = inputThrottler;
        this.outputThrottler = outputThrottler;
        this.config = config;
    }

    /**
     * The endpoint is built from the resolved address and port.
     */
    public ThrottledSocket(InetAddress address, final String host, int port, Throttler inputThrottler, Throttler outputThrottler, ThrottleConfig config) throws IOException {
        super(address, port);
        this.inputThrottler = inputThrottler;
        this.outputThrottler = outputThrottler;
        this.config = config;
    }

    /**
     * Clears each wrapper's flag, so the next read and the next write each wait the latency again.
     * Calling the getters may create the wrappers first.
     */
    public final void disableThrottling() throws IOException {
        OutputStream stream = getOutputStream();
        if (stream instanceof ThrottledOutputStream) {
            ((ThrottledOutputStream) stream).stopThrottling();
        }
        InputStream instream = getInputStream();
        if (instream instanceof ThrottledInputStream) {
            ((ThrottledInputStream) instream).stopThrottling();
        }
    }

    /**
     * Sets each wrapper's flag, so neither direction adds latency on its next transfer.
     */
    public final void enableThrottling() throws IOException {
        OutputStream stream = getOutputStream();
        if (stream instanceof ThrottledOutputStream) {
            ((ThrottledOutputStream) stream).startThrottling();
        }
        InputStream instream = getInputStream();
        if (instream instanceof ThrottledInputStream) {
            ((ThrottledInputStream) instream).startThrottling();
        }
    }

    public final OutputStream getOutputStream() throws IOException {
        // Without both an output throttler and a config there is nothing to throttle with, so the
        // raw stream is returned.
        if (outputThrottler == null || config == null) return super.getOutputStream();
        // Created once and reused, so the connected state survives across calls.
        if (throttledOutput == null) {
            throttledOutput = new ThrottledOutputStream(super.getOutputStream(), outputThrottler, config.getUpstream());
        }
        return throttledOutput;
    }

    public final InputStream getInputStream() throws IOException {
        if (inputThrottler == null || config == null) return super.getInputStream();
        if (throttledInput == null) {
            throttledInput = new ThrottledInputStream(super.getInputStream(), inputThrottler, config.getDownstream());
        }
        return throttledInput;
    }
}
