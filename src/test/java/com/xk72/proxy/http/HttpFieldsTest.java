/*
 * Reads HTTP header blocks from bytes and from editor text into HttpFields, and parses their first
 * lines as request or status lines. It writes them back as wire text and checks that a clone can
 * be edited without changing the original.
 */
package com.xk72.proxy.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.xk72.proxy.ProxyException;
import com.xk72.proxy.io.ByteLineStream;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class HttpFieldsTest {

    /**
     * Bytes are taken as ISO-8859-1, so each character maps to exactly one byte for the line
     * reader.
     */
    private static HttpFields read(String text) throws Exception {
        HttpFields fields = new HttpFields();
        fields.read(new ByteLineStream(new ByteArrayInputStream(text.getBytes(StandardCharsets.ISO_8859_1))));
        return fields;
    }

    @Test
    void requestAndResponseHeadersReadAndWritten() throws Exception {
        // a blank line left over from the previous message is skipped
        HttpFields request = read("\r\nGET http://h/a b HTTP/1.1\r\nHost: h\r\n\r\nbody");
        RequestLine line = request.parseRequestFirstLine();
        assertEquals("GET", line.getMethod());
        // The URI keeps its inner space: only the first word is the method and only the last is
        // the version.
        assertEquals("http://h/a b", line.getUri());
        assertEquals("HTTP/1.1", line.getProtocolVersion());
        assertEquals(1.1, request.getHttpVersion());
        // A request has no status code, so -1 comes back.
        assertEquals(-1, request.getResponseStatus());
        assertEquals("h", request.getField("Host"));

        HttpFields response = read("HTTP/1.0 404 Not Found\r\nA: b\r\n\r\n");
        assertEquals(404, response.getResponseStatus());
        assertEquals(1.0, response.getHttpVersion());
        HttpFields copy = (HttpFields) response.clone();
        HttpStatusLine status = copy.parseResponseFirstLine();
        assertEquals("Not Found", status.getReasonPhrase());
        status.setStatusCode(201);
        status.setReasonPhrase("Made It");
        copy.setFirstLine(status);
        copy.addField("C", "d");
        assertEquals("HTTP/1.0 201 Made It\r\nA: b\r\nC: d\r\n\r\n", copy.toString());
        // The original still prints its own status line and no C field after the copy was edited.
        assertEquals("HTTP/1.0 404 Not Found\r\nA: b\r\n\r\n", response.toString());
    }

    @Test
    void editorTextAndBadLines() throws Exception {
        // Editor text may use bare LF and may lack a final newline. A line starting with
        // whitespace continues the previous value with that whitespace kept, so x and two spaces
        // plus continued give "x  continued".
        HttpFields fields = HttpFields.parse("POST / HTTP/1.1\nHost: x\n  continued");
        assertEquals("POST / HTTP/1.1", fields.getFirstLine());
        assertEquals("x  continued", fields.getField("Host"));
        // When the first line is itself a header there is no first line, and both lines count as
        // fields.
        HttpFields headersOnly = HttpFields.parse("Host: x\r\nA: b");
        assertNull(headersOnly.getFirstLine());
        assertEquals(2, headersOnly.getFieldCount());

        assertThrows(ProxyException.class, () -> HttpFields.parse("garbage\n").parseRequestFirstLine());
        assertThrows(ProxyException.class, () -> HttpFields.parse("HTTP/1.1 abc\n").parseResponseFirstLine());
        assertThrows(ProxyException.class, () -> new HttpFields().parseResponseFirstLine());
        // The leading blank line is skipped as leftover, then the stream ends before any first
        // line, which raises EOFException.
        assertThrows(EOFException.class, () -> read("\r\n"));
    }
}
