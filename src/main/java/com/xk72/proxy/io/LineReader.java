package com.xk72.proxy.io;

import java.io.IOException;

/**
 * ByteLineStream and TimedInputStream implement this; both decode lines as ISO-8859-1, one char
 * per byte.
 */
public interface LineReader
{
    /**
     * Reads a single line from the stream, without its line ending.
     *
     * Returns null at EOF.
     */
    public String readLine() throws IOException;

    /**
     * Reads a single raw line from the stream.  The terminating sequence
     * is included in the returned line.  A return value of null, instead
     * of an empty string, is used to signify EOF.
     */
    public String readRawLine() throws IOException;

    /** Pushes a given line back onto the stream, converting to bytes in the process. */
    public void unreadLine(String data) throws IOException;
}
