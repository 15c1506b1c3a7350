package com.xk72.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Turns the bytes of a resource into the object that a ResourceCache holds.
 */
public interface StreamParser {
    /**
     * The result is cast to the cache's T, so it must be of that type.
     */
    Object parse(InputStream inputStream) throws IOException;
}
