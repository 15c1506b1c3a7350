/*
 * Holds the settings of one rewrite rule as a bean for XStream, and builds the short text that
 * names it: toString joins the type name looked up from the rule type with the match and
 * replacement text built by describe.
 */
package com.xk72.charles.tools.rewrite;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * One rewrite: what it works on (its type), what it matches and what it puts in its place. Types:
 * 1 add header, 2 remove header, 3 modify header, 4 host, 5 path, 6 URL, 7 body, 8 add query
 * parameter, 9 modify query parameter, 10 remove query parameter, 11 response status.
 */
@XStreamAlias("rewriteRule")
public class RewriteRule {

    /**
     * Index 0 is empty so a rule type indexes its own name directly, e.g. type 4 gives "Host".
     */
    private static final String[] TYPE_NAMES = { null, "Add Header", "Remove Header", "Modify Header", "Host", "Path", "URL", "Body",
            "Add Query Param", "Modify Query Param", "Remove Query Param", "Response Status" };

    /**
     * New rules start active, as type 1 (Add Header), replacing every match.
     */
    private boolean active = true;
    private int ruleType = 1;
    private String matchHeader;
    private String matchValue;
    private String newHeader;
    private String newValue;
    private boolean matchHeaderRegex;
    private boolean matchValueRegex;
    private boolean caseSensitive;
    private boolean matchWholeValue;
    /**
     * 1 replaces the first match only, 2 every match.
     */
    private int replaceType = 2;
    private boolean matchRequest;
    private boolean matchResponse;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getRuleType() {
        return ruleType;
    }

    /**
     * Any int is accepted here; values outside 1 to 11 show as Unknown.
     */
    public void setRuleType(int ruleType) {
        this.ruleType = ruleType;
    }

    public String getMatchHeader() {
        return matchHeader;
    }

    public void setMatchHeader(String matchHeader) {
        this.matchHeader = matchHeader;
    }

    public String getMatchValue() {
        return matchValue;
    }

    public void setMatchValue(String matchValue) {
        this.matchValue = matchValue;
    }

    public String getNewHeader() {
        return newHeader;
    }

    public void setNewHeader(String newHeader) {
        this.newHeader = newHeader;
    }

    public String getNewValue() {
        return newValue;
    }

    public void setNewValue(String newValue) {
        this.newValue = newValue;
    }

    public boolean isMatchHeaderRegex() {
        return matchHeaderRegex;
    }

    public void setMatchHeaderRegex(boolean matchHeaderRegex) {
        this.matchHeaderRegex = matchHeaderRegex;
    }

    public boolean isMatchValueRegex() {
        return matchValueRegex;
    }

    public void setMatchValueRegex(boolean matchValueRegex) {
        this.matchValueRegex = matchValueRegex;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    public boolean isMatchWholeValue() {
        return matchWholeValue;
    }

    public void setMatchWholeValue(boolean matchWholeValue) {
        this.matchWholeValue = matchWholeValue;
    }

    public int getReplaceType() {
        return replaceType;
    }

    public void setReplaceType(int replaceType) {
        this.replaceType = replaceType;
    }

    /**
     * Whether header and body rules apply to requests; URL and query rules always do.
     */
    public boolean isMatchRequest() {
        return matchRequest;
    }

    public void setMatchRequest(boolean matchRequest) {
        this.matchRequest = matchRequest;
    }

    public boolean isMatchResponse() {
        return matchResponse;
    }

    public void setMatchResponse(boolean matchResponse) {
        this.matchResponse = matchResponse;
    }

    public String getRuleTypeDescription() {
        // Types outside 1 to 11, such as 0 or 12, give "Unknown" rather than an index error.
        return ruleType > 0 && ruleType < TYPE_NAMES.length ? TYPE_NAMES[ruleType] : "Unknown";
    }

    /**
     * For example "Match: Accept=text/html Replace: Accept=text/plain"; an empty part is left out.
     */
    public String getMatchAndNewDescription() {
        // The match side is marked as regex if either its name or its value is a regex; the
        // replacement side never is.
        return "Match: " + describe(matchHeader, matchValue, matchHeaderRegex || matchValueRegex) + " Replace: " + describe(newHeader, newValue, false);
    }

    /**
     * Gives "name=value" when both are non-empty, the name alone when the value is null or empty,
     * the value alone when there is no name, and "" when both are null.
     */
    private static String describe(String header, String value, boolean regex) {
        String text = header != null && header.length() > 0 ? header + (value != null && value.length() > 0 ? "=" + value : "") : (value != null ? value : "");
        return regex ? text + " (regex)" : text;
    }

    @Override
    public String toString() {
        // Example: type 3 matching Accept with the regex value text/.* and replacing with
        // Accept=text/plain gives "Modify Header Match: Accept=text/.* (regex) Replace:
        // Accept=text/plain".
        return getRuleTypeDescription() + " " + getMatchAndNewDescription();
    }

}
