/*
 * Round-trips a body through ChunkedOutputStream and ChunkedInputStream. It then feeds hand-made
 * chunked wire text to the reader to pin down how it parses size lines, early end of stream and
 * trailers.
 */
package com.xk72.proxy.io;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Random;

import org.junit.jupiter.api.Test;

class ChunkedStreamsTest {

    private static String read(String wire) throws IOException {
        return new String(new ChunkedInputStream(new ByteArrayInputStream(wire.getBytes(ISO_8859_1))).readAllBytes(), ISO_8859_1);
    }

    @Test
    void chunkedBodyIsWrittenAndReadBack() throws IOException {
        // A fixed seed gives the same 70000 bytes on every run. They are written as one 40000-byte
        // array, one single byte and the remaining 29999 bytes.
        byte[] body = new byte[70000];
        new Random(1).nextBytes(body);
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        ChunkedOutputStream out = new ChunkedOutputStream(wire);
        out.write(body, 0, 40000);
        out.write(body[40000]);
        out.write(body, 40001, body.length - 40001);
        out.close();
        // Closing twice must not add a second terminating chunk, which the end check below rules
        // out.
        out.close();

        String text = wire.toString(ISO_8859_1);
        // 40000 is 0x9c40, so the first array write became a chunk of its own.
        assertTrue(text.startsWith("9c40\r\n"));
        assertTrue(text.endsWith("\r\n0\r\n\r\n") && !text.endsWith("0\r\n\r\n0\r\n\r\n"));
        assertArrayEquals(body, new ChunkedInputStream(new ByteArrayInputStream(wire.toByteArray())).readAllBytes());
    }

    @Test
    void chunkSizeLines() throws IOException {
        // extensions and blanks after the size are skipped, a bare LF ends the line
        assertEquals("helloabc", read("5;name=v\r\nhello\r\n3 \nabc\r\n0\r\n\r\n"));
        // EOF where the next size line should start ends the body quietly
        assertEquals("abc", read("3\r\nabc\r\n"));
        assertThrows(IOException.class, () -> read("zz\r\nabc\r\n0\r\n\r\n"));
        // The size a means ten bytes, but only three follow before the stream ends.
        assertThrows(EOFException.class, () -> read("a\r\nabc"));
        // the trailer and the blank line after the last chunk are read, and nothing after them
        ByteArrayInputStream wire = new ByteArrayInputStream("3\r\nabc\r\n0\r\nX-Sum: 1\r\n\r\nnext".getBytes(ISO_8859_1));
        assertEquals("abc", new String(new ChunkedInputStream(wire).readAllBytes(), ISO_8859_1));
        assertEquals("next", new String(wire.readAllBytes(), ISO_8859_1));
    }
}
