/*
 * Built once from a RewriteSet. It makes a RewriteRuleApplier for each active rule and sorts them
 * into five arrays by stage: whole event, request header, response header, request body and
 * response body. Locations and rules are copied at construction, so later edits to the set are not
 * seen here.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.net.CertificateHolder;
import com.xk72.net.CertificateMatcher;
import com.xk72.proxy.ProxyEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * A rewrite set as the filter runs it: its active rules sorted by the stage they run at, and a
 * copy of its locations.
 */
final class ActiveRewriteSet {

    /**
     * Passed to toArray, so a stage with no rules gets this shared zero-length array, never null.
     */
    private static final RewriteRuleApplier[] NONE = new RewriteRuleApplier[0];

    private final List<CertificateHolder> hosts;
    private final RewriteRuleApplier[] eventRules;
    private final RewriteRuleApplier[] requestHeaderRules;
    private final RewriteRuleApplier[] responseHeaderRules;
    private final RewriteRuleApplier[] requestBodyRules;
    private final RewriteRuleApplier[] responseBodyRules;

    ActiveRewriteSet(RewriteFilter filter, RewriteSet set) {
        // Copied so that later changes to the set's locations leave this one unchanged.
        hosts = new ArrayList<CertificateHolder>(set.getHosts().getLocationPatterns());

        final List<RewriteRuleApplier> event = new ArrayList<RewriteRuleApplier>();
        final List<RewriteRuleApplier> requestHeader = new ArrayList<RewriteRuleApplier>();
        final List<RewriteRuleApplier> responseHeader = new ArrayList<RewriteRuleApplier>();
        final List<RewriteRuleApplier> requestBody = new ArrayList<RewriteRuleApplier>();
        final List<RewriteRuleApplier> responseBody = new ArrayList<RewriteRuleApplier>();
        for (RewriteRule rule : set.getRules()) {
            // An inactive rule gets no applier and runs at no stage.
            if (!rule.isActive()) continue;
            final RewriteRuleApplier applier = new RewriteRuleApplier(filter, rule);
            // Types 4 to 6 and 8 to 10 go to the event stage whatever their request and response
            // flags. Type 11 goes only to response headers. Type 7 and every other type go by the
            // flags: a default-type rule with match request on and match response off lands only
            // in requestHeaderRules.
            switch (rule.getRuleType()) {
                case 4: case 5: case 6: case 8: case 9: case 10:
                    // The URL and its query are the request's.
                    event.add(applier);
                    break;
                case 7:
                    // A rule with both flags set lands in both body arrays; with neither, it lands
                    // in none.
                    if (rule.isMatchRequest()) requestBody.add(applier);
                    if (rule.isMatchResponse()) responseBody.add(applier);
                    break;
                case 11:
                    // A status line is the response's.
                    responseHeader.add(applier);
                    break;
                default:
                    if (rule.isMatchRequest()) requestHeader.add(applier);
                    if (rule.isMatchResponse()) responseHeader.add(applier);
            }
        }
        // An empty list fits NONE, so toArray returns NONE itself; otherwise it returns a new
        // array of the list's size.
        eventRules = event.toArray(NONE);
        requestHeaderRules = requestHeader.toArray(NONE);
        responseHeaderRules = responseHeader.toArray(NONE);
        requestBodyRules = requestBody.toArray(NONE);
        responseBodyRules = responseBody.toArray(NONE);
    }

    /**
     * A set without locations matches every request.
     */
    boolean matches(ProxyEvent event) {
        // Otherwise CertificateMatcher decides from the event's location against the copied
        // patterns.
        return hosts.isEmpty() || CertificateMatcher.matches(event.toLocation(), hosts);
    }

    /**
     * The arrays are returned as they are, not copied.
     */
    RewriteRuleApplier[] getEventRules() {
        return eventRules;
    }

    RewriteRuleApplier[] getRequestHeaderRules() {
        return requestHeaderRules;
    }

    RewriteRuleApplier[] getResponseHeaderRules() {
        return responseHeaderRules;
    }

    RewriteRuleApplier[] getRequestBodyRules() {
        return requestBodyRules;
    }

    RewriteRuleApplier[] getResponseBodyRules() {
        return responseBodyRules;
    }

}
