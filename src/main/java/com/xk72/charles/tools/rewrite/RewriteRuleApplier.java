/*
 * Applies one rewrite rule to proxied traffic, whether the target is the request's host, path,
 * full URL, query fields, header-like fields, the response status line or a body text. The
 * constructor copies the rule's settings into fields and compiles any regexes once. rewriteEvent
 * picks the host, path or URL by rule type and rewrites it through applyToTarget, or hands the
 * query to rewriteQuery. rewriteQuery parses the query into Fields and reuses rewriteFields, which
 * selects fields by name and then by value and adds, changes or removes them. Every path shares
 * matchValueOf and replaceValue, and each change appends a note to the event.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.lib.UrlCodec;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http.HttpStatusLine;
import com.xk72.util.StringUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Most settings are copied from the rule once, in the constructor; only rule.isMatchWholeValue()
 * and rule.getReplaceType() are read again on each use, so later changes to those two reach this
 * applier.
 */
final class RewriteRuleApplier {

    /**
     * Read only for its debugging flag, which controls the extra "Matched"/"Rewrite" log lines.
     */
    private RewriteFilter owner;

    private final RewriteRule rule;
    private final String matchHeader;
    private final String matchValue;
    private final String newHeader;
    private final String newValue;

    /**
     * Each flag is true for null or zero-length text: an empty match value makes every input
     * match, and an empty new header or value keeps the existing one.
     */
    private final boolean matchHeaderEmpty;
    private final boolean matchValueEmpty;
    private final boolean newHeaderEmpty;
    private final boolean newValueEmpty;

    private final boolean caseSensitive;

    /**
     * A regex flag is set only when its text is non-empty, so a regex rule with an empty pattern
     * acts as match-all and compiles no Pattern.
     */
    private final boolean matchHeaderRegex;
    private final boolean matchValueRegex;
    private final int ruleType;

    private static final String HOST_HEADER = "Host";
    /**
     * These stay null unless the matching regex flag is set; findMatcher and the regex header
     * branch are reached only in that case.
     */
    private Pattern headerPattern;
    private Pattern valuePattern;

    public RewriteRuleApplier(RewriteFilter owner, RewriteRule rule) {
        this.owner = owner;

        this.rule = rule;

        ruleType = rule.getRuleType();

        matchHeaderEmpty = rule.getMatchHeader() == null || rule.getMatchHeader().length() == 0;
        matchValueEmpty = rule.getMatchValue() == null || rule.getMatchValue().length() == 0;
        newHeaderEmpty = rule.getNewHeader() == null || rule.getNewHeader().length() == 0;
        newValueEmpty = rule.getNewValue() == null || rule.getNewValue().length() == 0;

        matchHeaderRegex = !matchHeaderEmpty && rule.isMatchHeaderRegex();
        matchValueRegex = !matchValueEmpty && rule.isMatchValueRegex();

        matchHeader = rule.getMatchHeader();
        matchValue = rule.getMatchValue();
        newHeader = rule.getNewHeader();
        newValue = rule.getNewValue();

        caseSensitive = rule.isCaseSensitive();

        // Case-insensitivity applies to both patterns, and an invalid regex makes the constructor
        // throw PatternSyntaxException.
        int compileFlags = caseSensitive ? 0 : Pattern.CASE_INSENSITIVE;
        if (matchHeaderRegex) {
            headerPattern = Pattern.compile(rule.getMatchHeader(), compileFlags);
        }

        if (matchValueRegex) {
            valuePattern = Pattern.compile(rule.getMatchValue(), compileFlags);
        }
    }

    private static String buildUrl(ProxyEvent proxy) {
        return proxy.getProtocol() + "://" +
            proxy.getHost() +
            (proxy.getPort() != -1 ? ":" + proxy.getPort() : "") +
            proxy.getPath();
    }

    /**
     * Types 4, 5 and 6 rewrite the host, path or whole URL; types 8, 9 and 10 go to the query and
     * return. Any other type leaves url null, so nothing is changed here.
     */
    public final void rewriteEvent(ProxyEvent proxy) {
        String url = null;
        if (ruleType == 4) {
            url = proxy.getHost();
        }
        else if (ruleType == 5) {
            url = proxy.getPath();
        }
        else if (ruleType == 6) {
            url = buildUrl(proxy);
        }
        else if (ruleType == 8 || ruleType == 9 || ruleType == 10) {
            rewriteQuery(proxy);
            return;
        }

        if (url != null) {
            // For a plain or empty match the RuleMatch carries no Matcher; replaceValue copes with
            // that because it then uses string operations only.
            final RuleMatch ruleMatch = matchValueOf(url);
            if (ruleMatch.isMatched()) {
                final Matcher matcher = ruleMatch.getMatcher();

                applyToTarget(proxy, matcher, url);
            }
        }
    }

    /**
     * With an empty new value the target is set to its own current text, so the event keeps its
     * value but still gets a note.
     */
    private void applyToTarget(ProxyEvent proxy, Matcher matcher, String found) {
        String replaced;
        if (!newValueEmpty) {
            replaced = replaceValue(matcher, found);
        }
        else {
            if (ruleType == 4) {
                replaced = proxy.getHost();
            }
            else if (ruleType == 5) {
                replaced = proxy.getPath();
            }
            else if (ruleType == 6) {
                replaced = buildUrl(proxy);
            }
            else {
                replaced = null;
            }
        }

        if (owner.debugging) {
            RewriteFilter.logEventDetail(proxy, "Matched: " + rule, "Rewrite: " + replaced);
        }

        if (ruleType == 4) {
            // The note is built before setHost so that it shows the old host.
            addNote(proxy, "Rewrite Tool: host \"" + proxy.getHost() + "\" => \"" + replaced + "\"");
            proxy.setHost(replaced);
            // The Host header is replaced only when it is already present; a request without one
            // does not gain it.
            if (proxy.getRequestHeader() != null && proxy.getRequestHeader().getField(HOST_HEADER) != null) {
                proxy.getRequestHeader().removeField(HOST_HEADER);
                proxy.getRequestHeader().addField(HOST_HEADER, replaced);
            }
        }
        else if (ruleType == 5) {
            addNote(proxy, "Rewrite Tool: path \"" + proxy.getPath() + "\" => \"" + replaced + "\"");
            proxy.setPath(replaced);
        }
        else if (ruleType == 6) {
            try {
                // A result that does not parse as a URL throws before any note or change, so the
                // event stays as it was.
                final URL newLocationURL = new URL(replaced);
                addNote(proxy, "Rewrite Tool: URL \"" + proxy.toURL() + "\" => \"" + replaced + "\"");
                proxy.setProtocol(newLocationURL.getProtocol());
                proxy.setHost(newLocationURL.getHost());

                // URL.getPort() returns -1 when no port is written, the same value buildUrl treats
                // as no port.
                final int port = newLocationURL.getPort();
                proxy.setPort(port);
                // With a query, setFile carries path and query together; without one, only the
                // path is set.
                if (newLocationURL.getQuery() != null) {
                    proxy.setFile(newLocationURL.getFile());
                }
                else {
                    proxy.setPath(newLocationURL.getPath());
                }
                if (proxy.getRequestHeader() != null && proxy.getRequestHeader().getField(HOST_HEADER) != null) {
                    proxy.getRequestHeader().removeField(HOST_HEADER);
                    // The header gets the new host only, without any port taken from the URL.
                    proxy.getRequestHeader().addField(HOST_HEADER, proxy.getHost());
                }
            }
            catch (MalformedURLException e) {
                RewriteFilter.logger.log(Level.WARNING, "Rewrite Headers: URL rewrite made bad URL: " + replaced, e);
            }
        }
    }

    /**
     * Notes collect in a list attribute on the event, so several rules leave several notes in the
     * order they ran.
     */
    private static void addNote(ProxyEvent proxy, String note) {
        proxy.addToListAttribute("com.xk72.charles.NOTES", note);
    }

    private void rewriteQuery(ProxyEvent proxy) {
        String queryText = proxy.getQuery();

        final Fields queryFields = new Fields();
        if (queryText != null) {
            // Names stay as written and only values are decoded; "a=1%202&b" gives (a, "1 2") and
            // (b, null). StringTokenizer skips empty tokens, so "a&&b" yields just two fields.
            final StringTokenizer tokenizer = new StringTokenizer(queryText, "&");
            while (tokenizer.hasMoreTokens()) {
                final String nameValue = tokenizer.nextToken();
                final int eq = nameValue.indexOf('=');
                if (eq != -1) {
                    queryFields.addField(nameValue.substring(0, eq), UrlCodec.decode(nameValue.substring(eq + 1)));
                }
                else {
                    // A null value marks a name with no '=', and the rebuild below writes such a
                    // name without '='.
                    queryFields.addField(nameValue, null);
                }
            }
        }

        rewriteFields(proxy, queryFields, "query");

        // Values are encoded again and names are written unchanged, so decoding and encoding stay
        // symmetric with the parse above.
        if (queryFields.getFieldCount() != 0) {
            final StringBuffer newQuery = new StringBuffer();
            final int count = queryFields.getFieldCount();
            for (int i = 0; i < count; i++) {
                newQuery.append(queryFields.getFieldName(i));
                final String value = queryFields.getFieldValue(i);
                if (value != null) {
                    newQuery.append('=');
                    newQuery.append(UrlCodec.encode(value));
                }

                if (i < count - 1) {
                    newQuery.append('&');
                }
            }
            proxy.setQuery(newQuery.toString());
        }
        else if (queryText != null) {
            proxy.setQuery(null);
        }
    }

    public final void rewriteFields(ProxyEvent proxy, Fields fields, String fieldDesc) {
        if (matchHeaderEmpty) {
            // Quick rewrite of all values
            final boolean matchAll = (ruleType == 1 || ruleType == 8) && matchValueEmpty && !newHeaderEmpty && !newValueEmpty;
            if (!matchAll) {
                // Type 11 rewrites only the status line of HttpFields; other Fields are left
                // alone. The return skips the per-field loop.
                if (ruleType == 11) {
                    if (fields instanceof HttpFields) {
                        final HttpFields httpFields = (HttpFields) fields;
                        try {
                            final HttpStatusLine statusLine = httpFields.parseResponseFirstLine();
                            final String original = statusLine.getStatusCode() + " " + statusLine.getReasonPhrase();
                            final String newStatus = rewriteValue(original);
                            if (!original.equals(newStatus)) {
                                // The rewritten status must be "code reason"; text before the first
                                // space that is no integer leaves the status as it was, with a note.
                                final int i = newStatus.indexOf(' ');
                                if (i != -1) {
                                    final int statusCode = Integer.parseInt(newStatus.substring(0, i));
                                    final String statusText = newStatus.substring(i + 1);
                                    statusLine.setStatusCode(statusCode);
                                    statusLine.setReasonPhrase(statusText);
                                    // For example, a rule turning "404 Not Found" into "200 OK"
                                    // sets code 200 and reason "OK", then writes the line back.
                                    httpFields.setFirstLine(statusLine);
                                    addNote(proxy, "Rewrite Tool: status changed to \"" + newStatus + "\"");
                                }
                                else {
                                    addNote(proxy, "Rewrite Tool: status change resulted in invalid status \"" + newStatus + "\"");
                                }
                            }
                        }
                        catch (ProxyException | NumberFormatException e) {
                            addNote(proxy, "Rewrite Tool: status parsing failed: " + e);
                        }
                    }
                    return;
                }

                // The loops work on copies, so fields added during the loop are not visited. The
                // index i - removed maps each copied position to the live one: with [A, B, C] and
                // A and B removed, A, B and C are each found at index 0.
                final List names = new ArrayList(fields.getFieldNames());
                final List values = new ArrayList(fields.getFieldValues());
                final int size = names.size();
                int removed = 0;
                for (int i = 0; i < size; i++) {
                    final String value = (String) values.get(i);
                    if (rewriteField(proxy, fields, i - removed, null, (String) names.get(i), value, fieldDesc)) removed++;
                }
            }
            else {
                // A null value becomes "" and matches because the match value is empty; the -1
                // index is never used on the add path this call takes.
                rewriteField(proxy, fields, -1, null, null, null, fieldDesc);
            }
        }
        else { // We have a match-header defined
            // A name must match the whole pattern. Its matcher is passed on so the new header can
            // use groups: pattern "X-(.*)" with new header "Y-$1" turns "X-Foo" into "Y-Foo".
            if (matchHeaderRegex) {
                final List names = new ArrayList(fields.getFieldNames());
                final List values = new ArrayList(fields.getFieldValues());
                final int size = names.size();
                int removed = 0;
                Matcher matcher;
                for (int i = 0; i < size; i++) {
                    final String name = (String) names.get(i);
                    matcher = headerPattern.matcher(name);
                    if (matcher.matches()) {
                        if (rewriteField(proxy, fields, i - removed, matcher, name, (String) values.get(i), fieldDesc)) removed++;
                    }
                }
            }
            else { // Not a regex
                final List names = new ArrayList(fields.getFieldNames());
                final List values = new ArrayList(fields.getFieldValues());
                final int size = names.size();
                int removed = 0;
                for (int i = 0; i < size; i++) {
                    final String name = (String) names.get(i);

                    // A plain name must equal the match header in full, with case compared as the
                    // rule's case flag says.
                    if ((caseSensitive && name.equals(matchHeader)) ||
                            (!caseSensitive && name.equalsIgnoreCase(matchHeader))) {
                        if (rewriteField(proxy, fields, i - removed, null, name, (String) values.get(i), fieldDesc)) removed++;
                    }
                }
            }
        }
    }

    /**
     * Rewrites the status line as "code reason" text through rewriteValue, with the same parsing,
     * notes and failure handling as the type 11 branch of rewriteFields.
     */
    private void rewriteStatusLine(ProxyEvent proxy, Fields fields) {
        if (fields instanceof HttpFields) {
            final HttpFields httpFields = (HttpFields) fields;
            try {
                final HttpStatusLine statusLine = httpFields.parseResponseFirstLine();
                final String original = statusLine.getStatusCode() + " " + statusLine.getReasonPhrase();
                final String newStatus = rewriteValue(original);
                if (!original.equals(newStatus)) {
                    final int i = newStatus.indexOf(' ');
                    if (i != -1) {
                        final int statusCode = Integer.parseInt(newStatus.substring(0, i));
                        final String statusText = newStatus.substring(i + 1);
                        statusLine.setStatusCode(statusCode);
                        statusLine.setReasonPhrase(statusText);
                        httpFields.setFirstLine(statusLine);
                        addNote(proxy, "Rewrite Tool: status changed to \"" + newStatus + "\"");
                    }
                    else {
                        addNote(proxy, "Rewrite Tool: status change resulted in invalid status \"" + newStatus + "\"");
                    }
                }
            }
            catch (ProxyException | NumberFormatException e) {
                addNote(proxy, "Rewrite Tool: status parsing failed: " + e);
            }
        }
    }

    /**
     * A missing value is treated as an empty string, so a value-less field is still matched by an
     * empty or empty-capable pattern. Returns whether the field was removed, so the caller can
     * shift the indexes that follow.
     */
    private boolean rewriteField(ProxyEvent proxy, Fields fields, int i, Matcher matcher, String header, String value, String fieldDesc) {
        if (value == null) {
            value = "";
        }

        final RuleMatch match = matchValueOf(value);
        if (match.isMatched()) {
            final Matcher valueMatcher = match.getMatcher();
            return applyFieldAction(proxy, fields, i, matcher, header, valueMatcher, value, fieldDesc);
        }
        return false;
    }

    /**
     * Remove types return true so the caller shifts later indexes. Add and change types return
     * false, and any other type throws.
     */
    private boolean applyFieldAction(ProxyEvent proxy, Fields fields, int i, Matcher matcher, String header, Matcher valueMatcher, String value, String fieldDesc) {
        // Remove fields
        if (ruleType == 2 || ruleType == 10) {
            RewriteFilter.logEventDetail(proxy, "Matched: " + rule, "Removing: " + header);
            addNote(proxy, "Rewrite Tool: " + fieldDesc + " removed \"" + header + "\"");
            // The caller has already shifted the index past the fields removed before this one.
            fields.removeField(i);
            return true;
        }

        // Add or change fields
        String newHeaderReplaced;
        if (!newHeaderEmpty) {
            if (matchHeaderRegex) {
                // The header pattern matched the whole name, so replaceFirst rewrites the entire
                // name, with $n group references taken from it.
                newHeaderReplaced = matcher.replaceFirst(newHeader);
            }
            else {
                newHeaderReplaced = newHeader;
            }
        }
        else {
            newHeaderReplaced = header;
        }

        String newValueReplaced;
        if (!newValueEmpty) {
            newValueReplaced = replaceValue(valueMatcher, value);
        }
        else {
            // Reached only for an indexed field, since the add-all call with index -1 always has a
            // new value.
            newValueReplaced = fields.getFieldValue(i);
        }

        if (owner.debugging) {
            RewriteFilter.logEventDetail(proxy, "Matched: " + rule, "Rewrite: " + newValueReplaced);
        }
        // Add types append a new field and keep the matched one; change types overwrite the
        // matched field in place.
        final boolean addRule = ruleType == 1 || ruleType == 8;
        final boolean changeRule = ruleType == 3 || ruleType == 9;
        if (addRule || changeRule) {
            if (addRule) {
                addNote(proxy, "Rewrite Tool: " + fieldDesc + " added \"" + newHeaderReplaced + ": " + newValueReplaced + "\"");
                fields.addField(newHeaderReplaced, newValueReplaced);
            }
            else {
                // The note is written only when the name or value really changes, and it reads the
                // old value before setField overwrites it; setField still runs when nothing
                // differs.
                if ((newHeaderReplaced != null && header != null && !newHeaderReplaced.equals(header)) ||
                        (newValueReplaced != null && value != null && !newValueReplaced.equals(value))) {
                    addNote(proxy, "Rewrite Tool: " + fieldDesc + " \"" + header + ": " + fields.getFieldValue(i) + "\" => \"" + newHeaderReplaced + ": " + newValueReplaced + "\"");
                }
                fields.setField(i, newHeaderReplaced, newValueReplaced);
            }
        }
        else {
            // Reached when a host, path, URL or status rule type is passed to rewriteFields.
            throw new IllegalStateException("Unsupported rewrite rule type in actionHeadersAndNext: " + ruleType);
        }
        return false;
    }

    public final String rewriteBody(ProxyEvent proxy, String body) {
        final String newBody = rewriteValue(body);
        // With an empty match value, every call replaces the whole body with the new value and
        // adds a note. Otherwise a note is added only when the text changed.
        if (matchValueEmpty) {
            addNote(proxy, "Rewrite Tool: body replaced \"" + newValue + "\"");
        }
        else if (!newBody.equals(body)) {
            if (matchValueRegex) {
                addNote(proxy, "Rewrite Tool: body regex match \"" + matchValue + "\" replacement \"" + newValue + "\"");
            }
            else {
                addNote(proxy, "Rewrite Tool: body match \"" + matchValue + "\" replacement \"" + newValue + "\"");
            }
        }

        return newBody;
    }

    /**
     * Attempt to rewrite values based on whether this rule matches the given value.
     *
     * @param value the value to rewrite
     * @return rewritten value, or the original supplied value if it didn't match
     */
    private String rewriteValue(String value) {
        final RuleMatch match = matchValueOf(value);
        if (match.isMatched()) {
            final Matcher valueMatcher = match.getMatcher();
            return replaceValue(valueMatcher, value);
        }
        else {
            return value;
        }
    }

    /**
     * Returns MATCH without a Matcher for empty and plain matches; only regex matches carry one,
     * for use in replaceValue.
     */
    private RuleMatch matchValueOf(String originalValue) {
        if (matchValueEmpty) {
            return RuleMatch.MATCH;
        }
        else if (matchValueRegex) {
            final Matcher matcher = findMatcher(originalValue, rule.isMatchWholeValue());
            if (matcher != null) {
                return new RuleMatch(matcher);
            }
            else {
                return RuleMatch.NO_MATCH;
            }
        }
        else {
            if (matchesValue(originalValue, rule.isMatchWholeValue())) {
                return RuleMatch.MATCH;
            }
            else {
                return RuleMatch.NO_MATCH;
            }
        }
    }

    /**
     * The flag chooses matches() over the whole string or find() for any substring; the later
     * replaceFirst or replaceAll resets the matcher, so the find position does not carry over.
     */
    private Matcher findMatcher(String s, boolean match) {
        final Matcher matcher = valuePattern.matcher(s);
        if (match) {
            return matcher.matches() ? matcher : null;
        }
        else {
            return matcher.find() ? matcher : null;
        }
    }

    /**
     * Whole-value mode compares the full string; otherwise any substring counts. For example,
     * case-insensitive "abc" is found in "xABCy".
     */
    private boolean matchesValue(String s, boolean match) {
        if (match) {
            return caseSensitive ? matchValue.equals(s) : matchValue.equalsIgnoreCase(s);
        }
        else {
            if (caseSensitive) {
                return s.indexOf(matchValue) != -1;
            }
            else {
                return s.toLowerCase().indexOf(matchValue.toLowerCase()) != -1;
            }
        }
    }

    private String replaceValue(Matcher valueMatcher, String originalValue) {
        if (matchValueEmpty) {
            return newValue;
        }

        // Replace type 1 replaces only the first match
        if (matchValueRegex) {
            // The new value is a Matcher replacement string, so $n group references and
            // backslashes in it are interpreted, not copied literally.
            return rule.getReplaceType() == 1 ? valueMatcher.replaceFirst(newValue) : valueMatcher.replaceAll(newValue);
        }
        else {
            if (rule.getReplaceType() == 1) {
                return replaceIgnoringCase(originalValue, matchValue, newValue);
            }
            else {
                // Other replace types replace every occurrence, with case handled as the rule
                // says.
                return caseSensitive ? StringUtil.replaceAll(originalValue, matchValue, newValue) : StringUtil.replaceAllIgnoreCase(originalValue, matchValue, newValue);
            }
        }
    }

    /**
     * Replaces only the first occurrence and honours caseSensitive. The search runs on lowercased
     * copies, and the cut is made in the original: "Hello World" with find "WORLD" and replace
     * "There", case-insensitive, gives "Hello There".
     */
    private String replaceIgnoringCase(String source, String find, String replace) {
        String s = caseSensitive ? source : source.toLowerCase();
        String f = caseSensitive ? find : find.toLowerCase();

        int index = s.indexOf(f);
        if (index != -1) {
            return source.substring(0, index) + replace + source.substring(index + f.length());
        }
        return source;
    }

    @Override
    public final String toString() {
        // Gives the rule's own text, so this applier is shown the same way as its rule.
        return rule.toString();
    }
}
