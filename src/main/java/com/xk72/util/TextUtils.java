package com.xk72.util;

public final class TextUtils {

    private TextUtils() {
    }

    /**
     * Prepares text for display: a leading byte order mark is dropped and every line ending
     * becomes LF.
     */
    public static String normalize(String text) {
        // Only a mark at the very start is dropped; the length test keeps empty text from failing
        // on charAt.
        if (text.length() > 0 && text.charAt(0) == '\uFEFF') {
            text = text.substring(1);
        }
        return TemplateUtil.normalizeNewlines(text);
    }
}
