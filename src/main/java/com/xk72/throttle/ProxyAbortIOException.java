package com.xk72.throttle;

import java.io.IOException;

/**
 * Thrown by a throttler to break off a transfer, as an unreliable connection would.
 */
public class ProxyAbortIOException extends IOException {

    /**
     * As an IOException it follows the same paths as a real connection failure.
     */
    public ProxyAbortIOException() {
        super("Transfer aborted by throttling");
    }
}
