package com.xk72.charles.gui.session;

import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionFilter;

import java.util.regex.Pattern;

/**
 * Accepts the transactions whose method and URL contain the keyword, ignoring case, or, with a
 * pattern, in which the pattern is found.
 */
public class KeywordFilter implements TransactionFilter {
    private final String keyword;
    private final Pattern pattern;

    public KeywordFilter(String keyword) {
        // Lower-cased once here. accept lower-cases each transaction's text, so plain keywords
        // ignore case.
        this.keyword = keyword.toLowerCase();
        this.pattern = null;
    }

    public KeywordFilter(Pattern pattern) {
        this.keyword = null;
        this.pattern = pattern;
    }

    public boolean accept(Transaction transaction) {
        String text = transaction.toString();
        if (pattern != null) {
            // Uses find rather than matches, so the pattern may hit any part of the text. Case
            // follows the pattern's own flags.
            return pattern.matcher(text).find();
        }
        return text.toLowerCase().contains(keyword);
    }
}
