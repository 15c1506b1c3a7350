package com.xk72.proxy.io;

import java.io.OutputStream;

/**
 * Discards everything written to it.
 */
public final class NullOutputStream extends OutputStream {

    public final void write(int b) {
    }

    /**
     * Overridden too, so arrays are dropped without a call per byte.
     */
    public final void write(byte[] b, int off, int len) {
    }
}
