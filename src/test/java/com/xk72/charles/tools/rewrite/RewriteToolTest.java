/*
 * Builds one rewrite set holding rules of many type codes, adds it to the proxy's rewrite tool and
 * activates the tool. It then sends requests through the proxy fixture and checks both what the
 * origin received and what the client got back. The expected values rely on rules running in list
 * order, each seeing earlier rules' output. The finally block switches the tool off and removes
 * the set, so later tests see no rewriting.
 */
package com.xk72.charles.tools.rewrite;

import static com.xk72.charles.tools.ProxyFixture.fetch;
import static com.xk72.charles.tools.ProxyFixture.lastReceived;
import static com.xk72.charles.tools.ProxyFixture.origin;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.xk72.charles.tools.ProxyFixture;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * One rewrite set with a rule of each kind, tried through the proxy.
 */
class RewriteToolTest {

	/**
	 * Each rule matches either requests or responses, never both, because matchResponse is always
	 * the negation of request.
	 */
	private static RewriteRule rule(int type, String matchHeader, String matchValue, String newHeader, String newValue, boolean regex, boolean request) {
		RewriteRule rule = new RewriteRule();
		rule.setRuleType(type);
		rule.setMatchHeader(matchHeader);
		rule.setMatchValue(matchValue);
		rule.setNewHeader(newHeader);
		rule.setNewValue(newValue);
		rule.setMatchValueRegex(regex);
		rule.setMatchRequest(request);
		rule.setMatchResponse(!request);
		return rule;
	}

	@Test
	void rulesRewriteHeadersBodyUrlQueryAndStatus() throws Exception {
		RewriteTool tool = ProxyFixture.context().getTool(RewriteTool.class);
		RewriteConfiguration config = (RewriteConfiguration) tool.getToolConfiguration();
		RewriteSet set = new RewriteSet();
		set.getRules().addAll(List.of(
				rule(1, null, null, "X-Added", "yes", false, true),
				rule(2, "X-Remove", null, null, null, false, true),
				rule(3, "ETag", "\"(\\d)\"", null, "\"v$1\"", true, false),
				rule(7, null, "hel+o", null, "goodbye", true, false),
				rule(5, null, "/old/", null, "/new/", false, true),
				rule(6, null, "^http://127\\.0\\.0\\.1:1/(.*)$", null, origin() + "/url/$1", true, true),
				rule(8, null, null, "added", "1", false, true),
				rule(9, "q", "a", null, "b", false, true),
				rule(10, "drop", null, null, null, false, true),
				// a change by value alone keeps each field's name
				rule(9, null, "zz", null, "w", false, true),
				rule(11, null, "200 OK", null, "202 Rewritten", false, false),
				// a status whose code is no number leaves the status as it was
				rule(11, null, "202 Rewritten", null, "Accepted 202", false, false)));
		config.getSets().add(set);
		tool.activate(true);
		try {
			// each of two matching fields is removed, and only those
			ProxyFixture.Answer answer = fetch(origin() + "/old/x?q=a&drop=1&drop=2&k=zz", "X-Remove", "1");
			// Traced: /old/ becomes /new/, q=a becomes q=b, both drop fields go, k=zz becomes k=w
			// by value alone, and added=1 is appended last.
			assertEquals("/new/x?q=b&k=w&added=1", lastReceived().getRequestURI().toString());
			assertEquals("yes", lastReceived().getRequestHeaders().getFirst("X-Added"));
			assertNull(lastReceived().getRequestHeaders().getFirst("X-Remove"));
			// The 200 status became 202 Rewritten; the next rule's "Accepted 202" has no numeric
			// code, so 202 stays.
			assertEquals(202, answer.status());
			assertEquals("\"v1\"", answer.header("ETag"));
			assertEquals("goodbye /new/x?q=b&k=w&added=1", answer.body());
			assertEquals("hello /new/y.bin?added=1", fetch(origin() + "/old/y.bin").body());

			// Port 1 is unreachable, so this passes only if the URL rule redirects the request to
			// the origin first.
			fetch("http://127.0.0.1:1/u");
			assertEquals("/url/u?added=1", lastReceived().getRequestURI().toString());
		} finally {
			tool.activate(false);
			config.getSets().clear();
		}
	}

}
