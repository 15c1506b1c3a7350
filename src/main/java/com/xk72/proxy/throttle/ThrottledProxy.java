/*
 * Throttle settings a proxy exposes on top of ProxyTransactionHandler: a ThrottleConfig and an
 * on/off flag, each with a getter and setter.
 */
package com.xk72.proxy.throttle;

import com.xk72.proxy.ProxyTransactionHandler;
import com.xk72.throttle.ThrottleConfig;

public interface ThrottledProxy extends ProxyTransactionHandler
{
   public ThrottleConfig getThrottle();
   public void setThrottle(ThrottleConfig throttle);
   public boolean isEnabled();
   public void setEnabled(boolean enabled);
}
