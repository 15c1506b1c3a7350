/*
 * Lets SSLHttpProxyHandler ask whether a CONNECT should be intercepted, and tells the listener
 * when that handling ends.
 */
package com.xk72.proxy.ssl;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.http.HttpExchangeHandler;

public interface SslProxyingListener
{
    boolean isSslProxied(ProxyEvent event, HttpExchangeHandler handler);

    void onProxyFinished(ProxyEvent event);
}
