package com.xk72.throttle;

import com.xk72.proxy.throttle.HostThrottleProxy;

/**
 * Opens the proxy's connections throttled to one configuration, for all hosts or for the hosts
 * matching its host rules.
 */
public class ThrottleProxyHandler extends HostThrottleProxy {

    /**
     * Sets the throttle once, at construction; this class keeps no state of its own.
     */
    public ThrottleProxyHandler(ThrottleConfig throttle) {
        setThrottle(throttle);
    }
}
