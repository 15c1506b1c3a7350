package com.xk72.gzip;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Decodes a gzip body. Unlike GZIPInputStream, nothing is read from the source until the first
 * read, so wrapping a response body never waits on the server; and a body that ends before the
 * gzip header is read as empty.
 */
public class GzipInputStream extends FilterInputStream {

    private final InputStream source;
    private boolean opened;

    public GzipInputStream(InputStream in) {
        super(in);
        // Kept apart from in, which open replaces with the decoder.
        this.source = in;
    }

    private void open() throws IOException {
        if (!opened) {
            opened = true;
            // GZIPInputStream reads the header in its constructor. A source that ends before a
            // full header gives an empty body.
            try {
                in = new GZIPInputStream(source);
            } catch (EOFException e) {
                in = InputStream.nullInputStream();
            }
        }
    }

    public int read() throws IOException {
        open();
        return in.read();
    }

    public int read(byte[] b, int off, int len) throws IOException {
        open();
        return in.read(b, off, len);
    }

    public long skip(long n) throws IOException {
        open();
        return in.skip(n);
    }

    public int available() throws IOException {
        // Before the first read nothing has been decoded, so this reports 0 rather than reading
        // the header.
        return opened ? in.available() : 0;
    }

    public boolean markSupported() {
        // in is swapped on the first read, so a mark could not survive it.
        return false;
    }

    public void close() throws IOException {
        in.close();
        source.close();
    }
}
