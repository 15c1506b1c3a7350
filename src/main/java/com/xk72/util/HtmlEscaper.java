package com.xk72.util;

public final class HtmlEscaper {

    private HtmlEscaper() {
    }

    /**
     * Escapes the characters that are markup in HTML text and attribute values. Null gives an
     * empty string.
     */
    public static String escape(String text) {
        if (text == null) {
            return "";
        }
        // Leaves 16 chars of slack for the longer entities before the builder grows.
        StringBuilder buf = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Each character is replaced once, so an existing &amp; becomes &amp;amp; and is not
            // left alone.
            switch (c) {
                case '&': buf.append("&amp;"); break;
                case '<': buf.append("&lt;"); break;
                case '>': buf.append("&gt;"); break;
                case '"': buf.append("&quot;"); break;
                case '\'': buf.append("&#39;"); break;
                default: buf.append(c);
            }
        }
        return buf.toString();
    }
}
