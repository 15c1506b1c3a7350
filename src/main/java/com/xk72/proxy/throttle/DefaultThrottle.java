/*
 * RateThrottler subclass with no behaviour of its own; the datagram forwarder creates one per
 * direction.
 */
package com.xk72.proxy.throttle;

import com.xk72.throttle.strategy.RateThrottler;

public final class DefaultThrottle extends RateThrottler
{
}
