/*
 * Checks that a multipart body built by MultipartBodyBuilder parses back, part by part, through
 * MultipartBody, and that MultipartWriter re-encodes an edited body under the same Content-Type.
 * The file bytes include CR LF and dashes, and a text value holds CR LF, so the parser must split
 * only on the full boundary line. A second test reads the boundary parameter from a Content-Type.
 * It also expects IOException for a truncated body and for a Content-Type with no boundary.
 */
package com.xk72.charles.lib.multipart;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xk72.proxy.Fields;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class MultipartBodyTest {

    @Test
    void builtBodyParsesBackIntoItsParts() throws IOException {
        // A zero byte, CR LF, two dashes and 0xff: bytes that look like the start of a boundary
        // line or are not valid text.
        byte[] file = {0, '\r', '\n', '-', '-', (byte) 0xff};
        MultipartBodyBuilder builder = new MultipartBodyBuilder();
        builder.addField("greeting", "h\u00e9llo\r\nworld");
        builder.addPart(new MultipartNameValue("upload", new MultipartAttachment("a.bin", file), "application/octet-stream"));
        String contentType = builder.getContentType();
        Fields fields = new Fields();
        fields.addField("Content-Type", contentType);
        assertTrue(MultipartBody.isMultipart(fields));

        MultipartBody body = new MultipartBody(new ByteArrayInputStream(builder.toByteArray()), contentType);
        assertEquals(2, body.getPartCount());
        assertEquals("greeting", body.getPart(0).getName());
        assertEquals("h\u00e9llo\r\nworld", body.getPart(0).getValue());
        // A plain field part carries no Content-Type of its own.
        assertNull(body.getPart(0).getContentType());
        MultipartNameValue upload = body.getPart(1);
        assertTrue(upload.isAttachment());
        assertEquals("application/octet-stream", upload.getContentType());
        assertEquals("a.bin", ((MultipartAttachment) upload.getValue()).getClientFileName());
        assertArrayEquals(file, ((MultipartAttachment) upload.getValue()).getBytes());

        // edited and written again: same boundary, one part less, one more
        assertEquals(0, body.removeNameValue(body.getPart(0)));
        assertEquals(-1, body.removeNameValue(new MultipartNameValue("x", "y", null)));
        // addNameValue returns the new part's index, which is used to rename the part before
        // writing.
        body.getPart(body.addNameValue("name", "value", null)).setName("n2");
        MultipartWriter writer = new MultipartWriter(body);
        // The writer reuses the parsed boundary, so its Content-Type equals the builder's.
        assertEquals(contentType, writer.getContentType());
        MultipartBody again = new MultipartBody(new ByteArrayInputStream(writer.getBytes()), writer.getContentType());
        assertEquals(2, again.getPartCount());
        assertEquals("n2", again.getPart(1).getName());
        assertEquals("value", again.getPart(1).getValue());
    }

    @Test
    void boundariesAndBrokenBodies() {
        // The parameter name matches in any case and the quotes are stripped; an unquoted value
        // ends at the next ';'.
        assertEquals("a b", MultipartBoundary.parse("multipart/form-data; BOUNDARY=\"a b\"").getBoundary());
        assertEquals("xyz", MultipartBoundary.parse("multipart/mixed;boundary=xyz;charset=x").getBoundary());
        assertNull(MultipartBoundary.parse("multipart/form-data"));
        assertNull(MultipartBoundary.parse(null));
        byte[] truncated = "--b\r\nContent-Disposition: form-data; name=\"a\"\r\n\r\nno end".getBytes(StandardCharsets.US_ASCII);
        assertThrows(IOException.class, () -> new MultipartBody(new ByteArrayInputStream(truncated), "multipart/form-data; boundary=b"));
        // Without a boundary parameter the body cannot be split, which also gives an IOException.
        assertThrows(IOException.class, () -> new MultipartBody(new ByteArrayInputStream(truncated), "multipart/form-data"));
    }
}
