package com.xk72.charles.tools.rewrite;

import java.util.regex.Matcher;

/**
 * Whether a rule matched a value, with the regular expression matcher when it used one.
 */
final class RuleMatch {

    /**
     * The shared constants carry no matcher, so getMatcher returns null for them. Check for null
     * before reading groups.
     */
    static final RuleMatch MATCH = new RuleMatch(true, null);
    static final RuleMatch NO_MATCH = new RuleMatch(false, null);

    private final boolean matched;
    private final Matcher matcher;

    private RuleMatch(boolean matched, Matcher matcher) {
        this.matched = matched;
        this.matcher = matcher;
    }

    /**
     * A matcher always means a match.
     */
    RuleMatch(Matcher matcher) {
        this(true, matcher);
    }

    boolean isMatched() {
        return matched;
    }

    Matcher getMatcher() {
        return matcher;
    }

}
