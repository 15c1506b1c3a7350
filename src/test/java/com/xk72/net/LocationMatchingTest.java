/*
 * Tests Location parsing and CertificateMatcher. Text is read as a pattern whose scheme, host,
 * port, path and query may be missing or wildcarded, and parseURL falls back to pattern reading
 * for non-URLs. The matching cases show which entries are found, how disabled entries are treated,
 * and which parts must agree. The path cases show what a pattern leaves over of a request path and
 * what rooted path it gives.
 */
package com.xk72.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xk72.charles.lib.DefaultLocationMatch;

import java.util.List;

import org.junit.jupiter.api.Test;

class LocationMatchingTest {

    @Test
    void patternTextAndUrlsParse() {
        // The port is kept as the text "8443", and toString gives the original pattern back.
        Location l = new Location("https://*.example.com:8443/api/*?v=1");
        assertEquals(new Location("https", "*.example.com", "8443", "/api/*", "v=1"), l);
        assertEquals("https://*.example.com:8443/api/*?v=1", l.toString());
        // A bare host leaves scheme, port, path and query null.
        assertEquals(new Location(null, "example.com", null, null, null), new Location("example.com"));
        assertEquals(new Location("http", "h", 8080, "/p", "q=1"), Location.parseURL("http://h:8080/p?q=1"));
        // not a URL: read as a pattern
        assertEquals(new Location(null, "localhost", "8080", "/x", null), Location.parseURL("localhost:8080/x"));
    }

    @Test
    void matchingRules() {
        // The false flag marks this entry disabled. It is listed first, so the lookups below show
        // when disabled entries are skipped.
        DefaultLocationMatch disabled = new DefaultLocationMatch(new Location("*.example.com"), false);
        DefaultLocationMatch api = new DefaultLocationMatch(new Location("https://*.EXAMPLE.com/api/*"));
        List<DefaultLocationMatch> entries = List.of(disabled, api, new DefaultLocationMatch(new Location("other.org:81")));

        Location request = new Location("https", "www.example.com", 443, "/api/v1", "a=b");
        assertSame(api, CertificateMatcher.findMatch(request, entries));
        assertSame(disabled, CertificateMatcher.findMatch(request, entries, false));
        // Only the enabled matching entry is listed.
        assertEquals(List.of(api), CertificateMatcher.findMatching(request, entries));
        // protocol, path and port must match too
        assertFalse(CertificateMatcher.matches(new Location("http", "www.example.com", 80, "/api/v1", null), entries));
        assertFalse(CertificateMatcher.matches(new Location("https", "www.example.com", 443, "/web", null), entries));
        // Port 81 matches the other.org:81 entry, but port 80 in the next line does not.
        assertTrue(CertificateMatcher.matches(new Location("http", "other.org", 81), entries));
        assertFalse(CertificateMatcher.matches(new Location("http", "other.org", 80), entries));
        // a query in the pattern must match; a location without a path counts as "/"
        DefaultLocationMatch query = new DefaultLocationMatch(new Location("h/?a=*"));
        // The pattern's path "/" matches a location with no path, and its query a=* matches a=1
        // but not b=1.
        assertTrue(CertificateMatcher.matches(new Location(null, "h", 80, null, "a=1"), List.of(query)));
        assertFalse(CertificateMatcher.matches(new Location(null, "h", 80, null, "b=1"), List.of(query)));
        // An empty list gives null.
        assertNull(CertificateMatcher.findMatch(request, List.<DefaultLocationMatch>of()));
    }

    @Test
    void mappedPaths() {
        Location source = new Location("/a/*");
        // The part after the /a/ prefix is returned without a leading slash. A path outside /a/
        // gives null.
        assertEquals("b/c", CertificateMatcher.remainingPath(source, CertificateMatcher.pathPattern(source), "/a/b/c"));
        assertNull(CertificateMatcher.remainingPath(source, CertificateMatcher.pathPattern(source), "/x"));
        assertEquals("/a/", CertificateMatcher.getRootedPath(source, "/a/b"));
        // The rooted path is the pattern's fixed prefix, even for a path it does not match.
        assertEquals("/a/", CertificateMatcher.getRootedPath(source, "/elsewhere"));
        Location exact = new Location("/a/b");
        // An exact pattern with no wildcard leaves nothing over, so null is returned.
        assertNull(CertificateMatcher.remainingPath(exact, CertificateMatcher.pathPattern(exact), "/a/b"));
        // no path: every path is left over, and the rooted path is empty
        Location any = new Location("host");
        assertEquals("/x", CertificateMatcher.remainingPath(any, CertificateMatcher.pathPattern(any), "/x"));
        assertEquals("", CertificateMatcher.getRootedPath(any, "/x"));
    }
}
