package com.xk72.amf;

/**
 * A decoded value that later values may refer to: an object or an array.
 */
public interface AMFReferenceSource {
    /**
     * The class the value was sent as, or null for an anonymous object or plain array.
     */
    String getClassName();
}
