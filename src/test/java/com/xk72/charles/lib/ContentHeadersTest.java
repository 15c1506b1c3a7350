/*
 * Checks how ContentHeaders reads a Fields header set. It guesses a type from the path's extension
 * when there is no header, and returns the raw Content-Type value. It also gives the lowercased
 * base type, the unquoted charset, XML and JavaScript type checks, and a charset taken from an XML
 * declaration. A second test decodes a body whose headers name no charset.
 */
package com.xk72.charles.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xk72.proxy.Fields;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class ContentHeadersTest {

    @Test
    void typesAndCharsets() {
        Fields fields = new Fields();
        // With no Content-Type field the type comes from the .png extension of the path.
        assertEquals("image/png", ContentHeaders.getContentType(fields, false, "/a/b.png"));
        fields.addField("Content-Type", "Text/HTML; charset=\"ISO-8859-1\"");
        assertEquals("Text/HTML; charset=\"ISO-8859-1\"", ContentHeaders.getContentType(fields));
        // The base type is lowercased and loses its parameters: "Text/HTML; charset=..." becomes
        // text/html, and the quoted charset comes back without its quotes.
        assertEquals("text/html", ContentHeaders.getBaseContentType(fields));
        assertEquals("ISO-8859-1", ContentHeaders.getCharset(fields));
        assertTrue(ContentHeaders.isXml("application/atom+xml; charset=utf-8"));
        assertTrue(ContentHeaders.isJavaScript("application/x-javascript"));

        Fields none = new Fields();
        byte[] xml = "<?xml version=\"1.0\" encoding=\"UTF-16\"?>".getBytes(StandardCharsets.US_ASCII);
        // The encoding in the XML declaration gives UTF-16 here; a body without a declaration
        // yields null rather than a default charset.
        assertEquals("UTF-16", ContentHeaders.detectCharset(none, xml));
        assertNull(ContentHeaders.detectCharset(none, "<a/>".getBytes(StandardCharsets.US_ASCII)));
    }

    @Test
    void bodiesDecodedByTheirHeaders() {
        Fields fields = new Fields();
        byte[] utf8 = "caf\u00e9".getBytes(StandardCharsets.UTF_8);
        // no charset: valid UTF-8 reads as UTF-8, anything else byte for byte
        assertEquals("caf\u00e9", ContentHeaders.bodyToString(fields, utf8));
        // In ISO-8859-1, é is the single byte 0xE9, which is not valid UTF-8, so the fallback
        // decoding still reads it as café.
        assertEquals("caf\u00e9", ContentHeaders.bodyToString(fields, "caf\u00e9".getBytes(StandardCharsets.ISO_8859_1)));
    }
}
