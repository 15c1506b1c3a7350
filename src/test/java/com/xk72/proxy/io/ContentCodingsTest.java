/*
 * Decodes bodies in the compress, gzip and Base64 codings with the program's own streams and
 * codec. Results are compared against text built in the test or produced by the JDK's
 * GZIPOutputStream.
 */
package com.xk72.proxy.io;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.xk72.gzip.GzipInputStream;
import com.xk72.proxy.codec.Base64Codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;

class ContentCodingsTest {

    // made by an LZW encoder and checked with "gzip -d"; 267 codes, so the width grows from 9 to
    // 10 bits on the way
    private static final String COMPRESSED = "H52QMEDkiJEDBI4ZOEDcqHEDhI0bNkDUyFFDYgwaIGjMmAFiRg0ZIGTciAGCYMAYMArKSJiDRkMcNiLewFHxBgyMNmRwrEEDJA0b"
            + "JBEGlJFDZYyEMWY0rBExx0KDLQ0mVTgDpI0aJBkGpIGjIA0YCas2lPGz5FWDGDnmkAESBw2SEAM+LDgxIdaGGiN6rCgSI0GOMWKA"
            + "nEGSYkCYBWcmtNkwZ0SeFX+mPdgRBki2JC8GnChwJtSXMWR6dMhT4g2ONNZmDNxxxtDUZhPiaCxQRkW3GCFytIHDKoysMrbOKOgx"
            + "ociGBCMGrjgDI0WOs0HeGKgQpUOiErlmfNgRZmW+ZEtqvC4QR2EYhwlSTXh1KcSMFFen3RjyY8mRAgMWXCvbpcKYDtHk0E0S6ZRRTx0BBQI=";

    @Test
    void compressBodyIsDecoded() throws IOException {
        StringBuilder expected = new StringBuilder();
        // The expected text is 120 numbers, each i*7919 mod 1000 followed by a space; for i = 2
        // that is 15838 mod 1000, so 838.
        for (int i = 0; i < 120; i++) {
            expected.append(i * 7919 % 1000).append(' ');
        }
        // The constant is Base64 text, decoded to the compressed bytes before CompressInputStream
        // reads them.
        InputStream in = new CompressInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(COMPRESSED)));
        assertEquals(expected.toString(), new String(in.readAllBytes(), US_ASCII));
        // Three bytes that are not a complete compress stream fail with IOException by the first
        // read.
        assertThrows(IOException.class, () -> new CompressInputStream(new ByteArrayInputStream(new byte[]{0x1f, (byte) 0x8b, 8})).read());
    }

    @Test
    void gzipBodyIsDecodedFromTheFirstRead() throws IOException {
        byte[] body = "hello hello hello".getBytes(US_ASCII);
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
            out.write(body);
        }
        assertArrayEquals(body, new GzipInputStream(new ByteArrayInputStream(gz.toByteArray())).readAllBytes());
        // An empty body reads as end of stream rather than failing for want of a gzip header.
        assertEquals(-1, new GzipInputStream(InputStream.nullInputStream()).read());
        // nothing is read while wrapping
        new GzipInputStream(new InputStream() {
            public int read() {
                throw new AssertionError("read too early");
            }
        });
    }

    @Test
    void base64SkipsLineBreaksOnly() throws IOException {
        assertEquals("hello", new String(Base64Codec.decode("aGVs\r\nbG8="), US_ASCII));
        assertEquals("aGVsbG8=", Base64Codec.encode("hello".getBytes(US_ASCII)));
        // A character outside the Base64 alphabet is refused, so only CR and LF are skipped.
        assertThrows(IOException.class, () -> Base64Codec.decode("aGV*bG8="));
    }
}
