/*
 * Runs the BNF parser over a Digest authentication challenge and over malformed input, checking
 * literals, tokens, quoted values and comma lists.
 */
package com.xk72.charles.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class BNFParserTest {

    /**
     * challenge = scheme 1*SP param *( "," param ); param = token "=" ( token | quoted-string )
     */
    @Test
    void authChallengeGrammar() throws Exception {
        // realm is a quoted string with escaped quotes, and a CRLF followed by a space comes after
        // the comma before nonce.
        BNFParser p = new BNFParser("Digest realm=\"a \\\"b\\\"\", qop=auth,\r\n nonce=\"n1\"");
        assertFalse(p.consumeLiteral("Basic"));
        // The literal matches "Digest" regardless of case, and the failed "Basic" check did not
        // move the position.
        assertTrue(p.consumeLiteral("digest"));
        StringBuilder params = new StringBuilder();
        do {
            String name = p.readToken();
            assertTrue(p.consumeLiteral("="));
            params.append(name).append('=').append(p.readValue()).append(';');
        } while (p.consumeComma());
        // readValue strips the quotes and turns \" into ", and the comma followed by a line break
        // still leads on to nonce.
        assertEquals("realm=a \"b\";qop=auth;nonce=n1;", params.toString());
        // At the end of input, reading another token throws the end-of-stream exception.
        assertThrows(BNFParser$BNFParseEOSException.class, p::readToken);
    }

    @Test
    void malformedInput() throws Exception {
        // An opening quote with no closing one also ends in that exception.
        assertThrows(BNFParser$BNFParseEOSException.class, () -> new BNFParser(" \"open").readValue());
        BNFParser p = new BNFParser("=value");
        // A token may be empty when the input starts with "=", and no comma is found there.
        assertEquals("", p.readToken());
        assertFalse(p.consumeComma());
    }
}
