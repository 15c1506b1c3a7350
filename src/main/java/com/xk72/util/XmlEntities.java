/*
 * Passes XML object files through to XmlObjectFiles and decodes XML character references in text.
 * unescape copies text unchanged up to the first '&', then scans one char at a time, asking entity
 * to resolve each '&...;' span; a span it cannot resolve is kept literally.
 */
package com.xk72.util;

import java.io.File;
import java.io.IOException;

public final class XmlEntities {

    private XmlEntities() {
    }

    /**
     * Reads an object written by write.
     */
    public static Object read(File file) throws IOException {
        return XmlObjectFiles.read(file);
    }

    public static void write(File file, Object object) throws IOException {
        XmlObjectFiles.write(file, object);
    }

    /**
     * Replaces the five predefined entities and numeric character references with their
     * characters. Anything else that starts with '&' is left as it is.
     */
    public static String unescape(String text) {
        int amp = text.indexOf('&');
        if (amp == -1) {
            return text;
        }
        StringBuilder buf = new StringBuilder(text.length());
        buf.append(text, 0, amp);
        int i = amp;
        while (i < text.length()) {
            char c = text.charAt(i);
            int semi;
            // The nearest ';' after the '&' ends the name, however far ahead it lies; once no ';'
            // remains, every later '&' is copied as it is.
            if (c != '&' || (semi = text.indexOf(';', i)) == -1) {
                buf.append(c);
                i++;
                continue;
            }
            String name = text.substring(i + 1, semi);
            String value = entity(name);
            // Only the '&' is copied and scanning resumes just after it, so an '&' inside the
            // unknown span can still start a reference: "&x&lt;" gives "&x<".
            if (value == null) {
                buf.append(c);
                i++;
            } else {
                buf.append(value);
                i = semi + 1;
            }
        }
        return buf.toString();
    }

    private static String entity(String name) {
        switch (name) {
            case "amp": return "&";
            case "lt": return "<";
            case "gt": return ">";
            case "quot": return "\"";
            case "apos": return "'";
        }
        // parseInt throws NumberFormatException and toChars throws IllegalArgumentException for a
        // code point out of range, so "#xZZ", "#-5" or "#x110000" all fall through to null.
        try {
            if (name.startsWith("#x") || name.startsWith("#X")) {
                return new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
            }
            if (name.startsWith("#")) {
                return new String(Character.toChars(Integer.parseInt(name.substring(1))));
            }
        } catch (IllegalArgumentException e) {
            // not a character reference
        }
        return null;
    }
}
