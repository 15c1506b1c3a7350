/*
 * Checks parsing of Cookie and Set-Cookie headers from one Fields set, and formatting a Set-Cookie
 * back to text. Request cookies split on ';' with empty pieces dropped; a value keeps any later
 * '=', and a piece without '=' becomes a cookie with an empty name. Set-Cookie headers are found
 * whatever the case of their name. Known attributes get their own getters, and the rest are kept
 * in order in a separate attribute list.
 */
package com.xk72.charles.lib.cookies;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xk72.proxy.Fields;

import java.util.List;

import org.junit.jupiter.api.Test;

class CookieHeadersTest {

    @Test
    void cookieAndSetCookieHeadersParsed() {
        Fields fields = new Fields();
        fields.addField("Cookie", "a=1; b=x=y;;  c");
        fields.addField("Set-Cookie", "id=abc; expires=Wed, 21 Oct 2026 07:28:00 GMT; Path=/app; Domain=.example.com; Secure; HttpOnly; SameSite=Lax; Partitioned");
        // The lowercase header name is still picked up, as the second Set-Cookie.
        fields.addField("set-cookie", "s=1");

        List<RequestCookie> cookies = RequestCookie.parse(fields);
        assertEquals(3, cookies.size());
        assertEquals("b", cookies.get(1).getName());
        assertEquals("x=y", cookies.get(1).getValue());
        assertEquals("", cookies.get(2).getName());
        assertEquals("c", cookies.get(2).getValue());

        List<SetCookie> set = SetCookie.parseSetCookies(fields);
        assertEquals(2, set.size());
        SetCookie id = set.get(0);
        assertEquals("abc", id.getValue());
        assertEquals("Wed, 21 Oct 2026 07:28:00 GMT", id.getExpires());
        assertEquals("/app", id.getPath());
        assertEquals(".example.com", id.getDomain());
        assertTrue(id.isSecure() && id.isHttpOnly());
        // No Max-Age attribute was given, so the getter returns null.
        assertNull(id.getMaxAge());
        assertEquals("SameSite", id.getOtherAttributes().getAttributes().get(0).getName());
        // Partitioned has no '=', so its attribute value is null.
        assertNull(id.getOtherAttributes().getAttributes().get(1).getValue());
        SetCookie s = set.get(1);
        assertFalse(s.isSecure());
        // A cookie with no unknown attributes has a null list, not an empty one.
        assertNull(s.getOtherAttributes());

        id.setPath("/");
        // Formatting writes attributes in its own fixed order (Expires, Domain, Path, the flags,
        // then the others), not the parsed order, and capitalises Expires.
        assertEquals("id=abc; Expires=Wed, 21 Oct 2026 07:28:00 GMT; Domain=.example.com; Path=/; Secure; HttpOnly; SameSite=Lax; Partitioned",
                SetCookie.format(id));
        assertEquals("s=1", SetCookie.format(SetCookie.parse("s=1")));
    }
}
