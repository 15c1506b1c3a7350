package com.xk72.amf;

/**
 * Implemented by the HTTP handlers of com.xk72.proxy.http; it declares nothing that is called.
 */
public interface AmfHandler {
}
