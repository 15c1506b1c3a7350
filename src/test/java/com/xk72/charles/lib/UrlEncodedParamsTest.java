/*
 * Checks parsing of form-encoded text into ordered name/value params, editing them and writing
 * them back. It also covers building a form body, recognising a form Content-Type, and the two URL
 * decoders. Parsing skips empty pairs, keeps a name without '=' with a null value, decodes with
 * the given charset, and leaves an undecodable escape as typed.
 */
package com.xk72.charles.lib;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xk72.proxy.Fields;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class UrlEncodedParamsTest {

    @Test
    void parsedEditedAndWrittenBack() {
        // Splitting on '&' gives six pieces; the empty one between && is dropped, leaving five
        // params.
        UrlEncodedParams params = new UrlEncodedParams("a=1&b=x+y%26z&&flag&c=%E9&bad=%zz", "ISO-8859-1");
        assertEquals(5, params.size());
        assertEquals("x y&z", params.get(1).getValue());
        assertEquals("flag", params.get(2).getName());
        assertNull(params.get(2).getValue());
        // %E9 is one byte, which is é in the ISO-8859-1 charset given.
        assertEquals("\u00e9", params.get(3).getValue());
        assertEquals("%zz", params.get(4).getValue());

        params.get(0).setValue("\u00fc");
        params.getParams().remove(4);
        // Writing back re-encodes in the same charset, so ü becomes %FC, and the dropped empty
        // pair does not return.
        assertEquals("a=%FC&b=x+y%26z&flag&c=%E9", params.toString());
        // no charset: UTF-8
        assertEquals("\u00e9", new UrlEncodedParams("c=%C3%A9", null).get(0).getValue());
    }

    @Test
    void formBodiesAndTheirHeader() throws Exception {
        UrlEncodedBodyBuilder builder = new FormBodyBuilder();
        builder.addField("q", "a b");
        builder.addField("r", "&=\u00e9");
        // The builder encodes as UTF-8: the space becomes +, & and = become %26 and %3D, and é
        // becomes the two bytes %C3%A9.
        assertArrayEquals("q=a+b&r=%26%3D%C3%A9".getBytes(StandardCharsets.US_ASCII), builder.toByteArray());

        Fields fields = new Fields();
        fields.addField("Content-Type", builder.getContentType() + "; charset=UTF-8");
        assertTrue(UrlEncodedParams.isUrlEncoded(fields));
        assertEquals("UTF-8", ContentHeaders.getCharset(fields));
        fields.setField("Content-Type", "text/plain");
        assertFalse(UrlEncodedParams.isUrlEncoded(fields));
    }

    @Test
    void urlDecoding() {
        // decode reads %20 as a space, keeps + as a literal plus, decodes the UTF-8 pair, and
        // leaves %zz and the trailing lone % as they are.
        assertEquals("a b+c\u00e9%zz%", UrlDecoder.decode("a%20b+c%C3%A9%zz%"));
        assertEquals("a+b%26", UrlDecoder.convert("a b&"));
        // convert turns null into an empty string.
        assertEquals("", UrlDecoder.convert(null));
        // UrlCodec, unlike UrlDecoder.decode, turns + into a space; %E0 with no continuation byte
        // stays as typed.
        assertEquals("a b", UrlCodec.decode("a+b"));
        assertEquals("%E0%zz", UrlCodec.decode("%E0%zz"));
    }
}
