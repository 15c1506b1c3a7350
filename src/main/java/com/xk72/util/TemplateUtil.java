package com.xk72.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public final class TemplateUtil {

    private static final SecureRandom random = new SecureRandom();

    private TemplateUtil() {
    }

    /**
     * Replaces every occurrence of token with value; the value is not searched again.
     */
    public static String replace(String text, String token, String value) {
        StringBuilder buf = new StringBuilder(text.length());
        int from = 0;
        int i;
        while ((i = text.indexOf(token, from)) != -1) {
            buf.append(text, from, i).append(value);
            // Searching resumes after the match, so the inserted value and overlapping matches are
            // never looked at: replace("aaa", "aa", "b") gives "ba".
            from = i + token.length();
        }
        return buf.append(text, from, text.length()).toString();
    }

    /**
     * Gives every line a CRLF ending, as HTTP bodies written by the proxy use.
     */
    public static String normalize(String text) {
        // Normalizing first keeps an existing CRLF from becoming CR CR LF.
        return normalizeNewlines(text).replace("\n", "\r\n");
    }

    /**
     * CRLF and lone CR become LF.
     */
    public static String normalizeNewlines(String text) {
        // CRLF must be replaced before lone CR, or each CRLF would become two LFs.
        return text.replace("\r\n", "\n").replace('\r', '\n');
    }

    /**
     * Lower-case hex digest of the UTF-8 bytes of text.
     */
    public static String digest(String text, String algorithm) {
        try {
            byte[] hash = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder buf = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // The mask drops the sign bits the shift copies in from a negative byte; (byte)
                // 0xAB gives "ab".
                buf.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return buf.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String randomString(int length, String alphabet) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = alphabet.charAt(random.nextInt(alphabet.length()));
        }
        return new String(chars);
    }
}
