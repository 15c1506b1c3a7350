package com.xk72.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringUtil {

    private StringUtil() {
    }

    /**
     * Literal replacement of every occurrence; nothing in the arguments is treated as a pattern.
     */
    public static String replaceAll(String text, String match, String replacement) {
        // An empty match inserts the replacement around every character: ("ab", "", "-") gives
        // "-a-b-".
        return text.replace(match, replacement);
    }

    public static String replaceAllIgnoreCase(String text, String match, String replacement) {
        // The match is quoted and the replacement passed through quoteReplacement, so neither $
        // nor \ has special meaning. UNICODE_CASE extends case folding beyond ASCII.
        return Pattern.compile(Pattern.quote(match), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE)
                .matcher(text).replaceAll(Matcher.quoteReplacement(replacement));
    }
}
