package com.xk72.amf;

/**
 * Marks the HTTP handlers whose message bodies the AMF viewers may decode.
 */
public interface AmfHandler {
}
