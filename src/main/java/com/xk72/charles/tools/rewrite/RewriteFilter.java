/*
 * Applies the active rewrite sets to proxied traffic at each stage of a request and response.
 * update() copies the configuration's active sets into an array. receivedRequestURL marks each
 * matching set on the event, using the set object as the attribute key, and runs that set's event
 * rules. The header callbacks then apply header rules for the marked sets only; when a marked set
 * has body rules and the content qualifies, they flag the event and have the body buffered. The
 * body callbacks check that flag, decode the buffer to a string, pass it through each body rule
 * and store the re-encoded result.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.config.Configuration;
import com.xk72.charles.lib.ContentHeaders;
import com.xk72.charles.tools.CharlesToolFilter;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

final class RewriteFilter extends ProxyAdapter implements CharlesToolFilter {
    static final Logger logger = Logger.getLogger("com.xk72.charles.tools.rewrite.RewriteFilter");

    /**
     * Position of this filter among the tool filters, returned by getOrder; being static, every
     * instance reports the same value.
     */
    private static int order = 12;

    /**
     * Replaced as a whole by update(), so a for-each loop keeps using the array the field held
     * when the loop began.
     */
    private ActiveRewriteSet[] activeRuleSets;
    boolean debugging;

    /**
     * Event attribute keys: applyHeaderRules sets them and applyBodyRules reads them to learn
     * whether the body was buffered for rewriting in that direction.
     */
    private static final String requestBodyMatchKey = "RewriteFilter.REQUEST_BODY_RULES_MATCH";
    private static final String responseBodyMatchKey = "RewriteFilter.RESPONSE_BODY_RULES_MATCH";

    @Override
    public final void update(Configuration configuration) {
        // The cast requires a RewriteConfiguration; any other Configuration type throws
        // ClassCastException here.
        final RewriteConfiguration ruleConfig = (RewriteConfiguration) configuration;

        final List<ActiveRewriteSet> ruleSetList = new ArrayList<ActiveRewriteSet>();

        final List<RewriteSet> sets = ruleConfig.getSets();
        for (int i = 0; i < sets.size(); i++) {
            final RewriteSet set = sets.get(i);
            if (set.isActive()) {
                ruleSetList.add(new ActiveRewriteSet(this, set));
            }
        }
        // Inactive sets are dropped here, so later callbacks never test them; with no active sets
        // the array is empty and no rules run.
        activeRuleSets = new ActiveRewriteSet[ruleSetList.size()];
        ruleSetList.toArray(activeRuleSets);

        debugging = ruleConfig.isDebugging();
    }

    @Override
    public final int getOrder() {
        return order;
    }

    private void logEvent(ProxyEvent event, String s) {
        logEventDetail(event, s, null);
    }

    /**
     * Writes one tab-separated INFO line: the event, the action and, only when detail is non-null,
     * the detail.
     */
    static void logEventDetail(ProxyEvent event, String action, String detail) {
        if (logger.isLoggable(Level.INFO)) {
            logger.info(event + "\t" + action + (detail != null ? "\t" + detail : ""));
        }
    }

    @Override
    public final void receivedRequestURL(ProxyEvent event) {
        // copy so we don't stuff up, if settings change part way
        for (ActiveRewriteSet currentRule : activeRuleSets) {
            // The header and body stages run rules only for sets that carry this attribute on the
            // event.
            if (currentRule.matches(event)) {
                event.setAttribute(currentRule, Boolean.TRUE);
                for (RewriteRuleApplier rewriteRule : currentRule.getEventRules()) {
                    if (debugging) logEvent(event, "Testing: " + rewriteRule);
                    rewriteRule.rewriteEvent(event);
                }
            }
        }

        // Second pass re-tests every set against the event as it is after the rewrites above, so a
        // set that matches only the rewritten event is also marked; marks from the first pass are
        // never removed.
        for (ActiveRewriteSet currentRule : activeRuleSets) {
            if (currentRule.matches(event)) {
                event.setAttribute(currentRule, Boolean.TRUE);
            }
        }
    }

    @Override
    public final void receivedRequestHeader(ProxyEvent pe) {
        applyHeaderRules(pe, true);
    }

    private static boolean isEnabled() {
        return true;
    }

    private static boolean isTextResponse(ProxyEvent pe) {
        if (pe.getResponseHeader() != null) {
            String contentType = ContentHeaders.getBaseContentType(pe.getResponseHeader());
            if (contentType != null) {
                if (contentType.startsWith("image/")
                        || contentType.startsWith("audio/")
                        || contentType.startsWith("video/") && !contentType.endsWith("-asf")
                        || contentType.equals("application/x-shockwave-flash")
                        || contentType.equals("application/octet-stream")) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public final void receivedResponseHeader(ProxyEvent pe) {
        applyHeaderRules(pe, false);
    }

    private void applyHeaderRules(ProxyEvent event, boolean isRequest) {
        boolean hasBodyRules = false;

        // body rewriting is only set up for text content (everything except images and other binary
        // responses)
        final Fields header = isRequest ? event.getRequestHeader() : event.getResponseHeader();
        // hasBodyRules becomes true as soon as any marked set has at least one body rule for this
        // direction.
        if (header != null) {
            for (ActiveRewriteSet currentRule : activeRuleSets) {
                if (event.getAttribute(currentRule) != null) {
                    applyRules(event, header, isRequest ? currentRule.getRequestHeaderRules() :
                            currentRule.getResponseHeaderRules());

                    final RewriteRuleApplier[] bodyRules = isRequest ? currentRule.getRequestBodyRules() : currentRule.getResponseBodyRules();
                    if (!hasBodyRules && bodyRules.length > 0) hasBodyRules = true;
                }
            }
        }

        // Requests always qualify; responses qualify only when isTextResponse holds. For example,
        // a text/html response with body rules is buffered, while an image/png one is only logged
        // as not eligible.
        boolean canRewriteHeader = isRequest || isTextResponse(event);
        boolean canRewriteBody = hasBodyRules && canRewriteHeader;
        if (hasBodyRules) {
            if (canRewriteBody) {
                if (isRequest) {
                    // The flag together with buffering lets receivedRequest find the whole body in
                    // the receiving buffer.
                    event.setAttribute(requestBodyMatchKey, Boolean.TRUE);
                    event.setBufferRequestBody();
                } else {
                    event.setWantResponseBodyDecoded();
                    event.setAttribute(responseBodyMatchKey, Boolean.TRUE);
                    event.setBufferResponseBody();
                }
            } else {
                if (debugging) logEvent(event, "Not eligible for body rules");
            }
        }
    }

    @Override
    public final void receivedRequest(ProxyEvent pe) {
        applyBodyRules(pe, true);
    }

    @Override
    public final void receivedResponse(ProxyEvent pe) {
        applyBodyRules(pe, false);
    }

    private void applyBodyRules(ProxyEvent event, boolean isRequest) {
        final String matchKey = isRequest ? requestBodyMatchKey : responseBodyMatchKey;

        // Runs only when the header stage flagged this direction and a receiving buffer exists.
        if (event.getAttribute(matchKey) != null && event.getReceivingBuffer() != null) {
            final Fields header = isRequest ? event.getRequestHeader() : event.getResponseHeader();
            // A null charset selects ISO-8859-1, which maps each byte to exactly one char, so
            // bytes the rules leave alone come back unchanged.
            final String encoding = header != null ? ContentHeaders.getCharset(header) : null;

            for (ActiveRewriteSet currentRule : activeRuleSets) {
                if (event.getAttribute(currentRule) == null) continue;

                final RewriteRuleApplier[] bodyRules = isRequest ? currentRule.getRequestBodyRules() : currentRule.getResponseBodyRules();
                if (bodyRules.length > 0) {
                    String str;

                    if (encoding == null) {
                        try {
                            str = new String(event.getReceivingBuffer(), 0, event.getReceivingBufferLength(), "ISO-8859-1");
                        } catch (UnsupportedEncodingException uee) {
                            str = new String(event.getReceivingBuffer(), 0, event.getReceivingBufferLength());
                        }
                    } else {
                        try {
                            // If the header's charset name is unsupported, decoding falls back to
                            // ISO-8859-1 and then to the platform default.
                            str = new String(event.getReceivingBuffer(), 0, event.getReceivingBufferLength(), encoding);
                        } catch (UnsupportedEncodingException uee) {
                            try {
                                str = new String(event.getReceivingBuffer(), 0, event.getReceivingBufferLength(), "ISO-8859-1");
                            } catch (UnsupportedEncodingException e) {
                                str = new String(event.getReceivingBuffer(), 0, event.getReceivingBufferLength());
                            }
                        }
                    }

                    // Each rule receives the previous rule's output, so the order of rules within
                    // the set matters.
                    for (RewriteRuleApplier rule : bodyRules) {
                        if (debugging) logEvent(event, "Running: " + rule);
                        str = rule.rewriteBody(event, str);
                    }

                    byte[] updatedBuffer;

                    // Encoding uses ISO-8859-1 when there is no charset and the header charset
                    // otherwise, with the platform default when that name is unsupported.
                    if (encoding == null) {
                        try {
                            updatedBuffer = str.getBytes("ISO-8859-1");
                        } catch (UnsupportedEncodingException uee) {
                            updatedBuffer = str.getBytes();
                        }
                    } else {
                        try {
                            updatedBuffer = str.getBytes(encoding);
                        } catch (UnsupportedEncodingException uee) {
                            updatedBuffer = str.getBytes();
                        }
                    }

                    // The length is reset to the new array's size because rewriting can grow or
                    // shrink the body. The next set with body rules decodes the buffer this set
                    // wrote, so sets chain as well.
                    event.setReceivingBuffer(updatedBuffer);
                    event.setReceivingBufferLength(updatedBuffer.length);
                }
            }
        }
    }

    /**
     * Every rule receives the same Fields instance, in array order, with "header" as the third
     * argument.
     */
    private void applyRules(ProxyEvent event, Fields fields, RewriteRuleApplier[] appliers) {
        for (RewriteRuleApplier rule : appliers) {
            if (debugging) logEvent(event, "Testing: " + rule);
            rule.rewriteFields(event, fields, "header");
        }
    }
}
