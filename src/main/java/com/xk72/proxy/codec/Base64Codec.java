package com.xk72.proxy.codec;

import java.io.IOException;
import java.util.Base64;

/**
 * Base 64 as used in HTTP headers and session files.
 */
public final class Base64Codec {

    private Base64Codec() {
    }

    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    /**
     * White space in the text is skipped; any other character outside the alphabet fails.
     */
    public static byte[] decode(String text) throws IOException {
        try {
            // Stripping white space first lets line-wrapped text decode. Example: "QUJD\nRA=="
            // decodes like "QUJDRA==".
            return Base64.getDecoder().decode(text.replaceAll("\\s+", ""));
        } catch (IllegalArgumentException e) {
            // Callers see one IOException type for any malformed input.
            throw new IOException("Malformed base 64: " + e.getMessage(), e);
        }
    }
}
