package com.xk72.amf;

import java.io.IOException;

/**
 * The data is not AMF: an unknown version, type marker or reference.
 */
public class NotAMFException extends IOException {
    /**
     * An IOException, so code handling read failures also sees this.
     */
    public NotAMFException(String message) {
        super(message);
    }
}
