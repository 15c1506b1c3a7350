/*
 * Parses Set-Cookie header values into cookies, holding the standard attributes as fields and any
 * others in order, and formats a cookie back into a header value. parseSetCookies walks a header
 * set and calls parse for each Set-Cookie or Set-Cookie2 field. format reverses parse, but writes
 * the known attribute names in its own spelling and in a fixed order. A parsed cookie can be
 * changed through its setters before it is formatted.
 */
package com.xk72.charles.lib.cookies;

import com.xk72.proxy.Fields;

import java.util.ArrayList;
import java.util.List;

/**
 * A cookie as a server sets it: "name=value; Expires=...; Max-Age=...; Domain=...; Path=...;
 * Comment=...; Secure; HttpOnly". Attribute names ignore case; other attributes are kept in
 * order.
 */
public class SetCookie implements RequestCookie {
   private String name;
   private String value;
   private String expires;
   private String maxAge;
   private String domain;
   private String path;
   private String comment;
   private boolean secure;
   private boolean httpOnly;
   /**
    * Stays null until parse meets an attribute that has no field of its own, and is created at
    * that point.
    */
   private CookieAttributes otherAttributes;

   /**
    * Parses one Set-Cookie header value. A first part without '=' is a value with an empty name.
    */
   public static SetCookie parse(final String header) {
      final SetCookie cookie = new SetCookie();
      // Splitting at every ';' puts the name=value pair first and then one attribute in each later
      // part; a header with no ';' gives a single part.
      final String[] parts = header.split(";");
      final CookieAttribute nameValue = CookieAttribute.parse(parts[0]);
      cookie.name = nameValue.getName();
      cookie.value = nameValue.getValue();
      for (int i = 1; i < parts.length; i++) {
         final String part = parts[i].trim();
         // Empty parts, such as the one a trailing "; " leaves, are skipped.
         if (part.length() == 0)
            continue;
         final int eq = part.indexOf('=');
         final String attr = eq != -1 ? part.substring(0, eq).trim() : part;
         // An attribute without '=' gets a null value, so a bare "Path" sets path to null; for
         // flags such as Secure the value is ignored.
         final String attrValue = eq != -1 ? part.substring(eq + 1).trim() : null;
         // Names match in any case, and when a known attribute appears twice the later one wins.
         if (attr.equalsIgnoreCase("Expires"))
            cookie.expires = attrValue;
         else if (attr.equalsIgnoreCase("Max-Age"))
            cookie.maxAge = attrValue;
         else if (attr.equalsIgnoreCase("Domain"))
            cookie.domain = attrValue;
         else if (attr.equalsIgnoreCase("Path"))
            cookie.path = attrValue;
         else if (attr.equalsIgnoreCase("Comment"))
            cookie.comment = attrValue;
         else if (attr.equalsIgnoreCase("Secure"))
            cookie.secure = true;
         else if (attr.equalsIgnoreCase("HttpOnly"))
            cookie.httpOnly = true;
         else {
            if (cookie.otherAttributes == null)
               cookie.otherAttributes = new CookieAttributes();
            // Unknown attributes keep their order, their repeats and the case of their names.
            cookie.otherAttributes.add(new CookieAttribute(attr, attrValue));
         }
      }
      return cookie;
   }

   /**
    * The cookies of every Set-Cookie and Set-Cookie2 header, in order.
    */
   public static List<SetCookie> parseSetCookies(final Fields fields) {
      final List<SetCookie> cookies = new ArrayList<SetCookie>();
      // Null fields give an empty list.
      if (fields != null) {
         for (int i = 0; i < fields.getFieldCount(); i++) {
            final String fieldName = fields.getFieldName(i);
            if (fieldName.equalsIgnoreCase("Set-Cookie") || fieldName.equalsIgnoreCase("Set-Cookie2"))
               cookies.add(parse(fields.getFieldValue(i)));
         }
      }
      return cookies;
   }

   /**
    * The header value for the cookie, the known attributes first and then the others.
    */
   public static String format(final SetCookie cookie) {
      final StringBuilder sb = new StringBuilder();
      // An empty name writes the value alone, the same form parse reads as a first part without
      // '='.
      if (cookie.name.length() > 0)
         sb.append(cookie.name).append('=');
      sb.append(cookie.value);
      // The known attributes come out in this order and spelling whatever order parse saw, so
      // "id=7; path=/; secure; SameSite=Lax" formats as "id=7; Path=/; Secure; SameSite=Lax".
      append(sb, "Expires", cookie.expires);
      append(sb, "Max-Age", cookie.maxAge);
      append(sb, "Domain", cookie.domain);
      append(sb, "Path", cookie.path);
      append(sb, "Comment", cookie.comment);
      if (cookie.secure)
         sb.append("; Secure");
      if (cookie.httpOnly)
         sb.append("; HttpOnly");
      if (cookie.otherAttributes != null) {
         for (final CookieAttribute attr : cookie.otherAttributes.getAttributes()) {
            sb.append("; ").append(attr.getName());
            // An attribute with a null value is written bare, as it was parsed.
            if (attr.getValue() != null)
               sb.append('=').append(attr.getValue());
         }
      }
      return sb.toString();
   }

   private static void append(final StringBuilder sb, final String attr, final String value) {
      // A null value leaves the attribute out entirely.
      if (value != null)
         sb.append("; ").append(attr).append('=').append(value);
   }

   @Override
   public String getName() {
      return name;
   }

   @Override
   public String getValue() {
      return value;
   }

   public void setName(final String name) {
      this.name = name;
   }

   public void setValue(final String value) {
      this.value = value;
   }

   public String getExpires() {
      return expires;
   }

   public String getMaxAge() {
      return maxAge;
   }

   public String getDomain() {
      return domain;
   }

   public void setDomain(final String domain) {
      this.domain = domain;
   }

   public String getPath() {
      return path;
   }

   public void setPath(final String path) {
      this.path = path;
   }

   public String getComment() {
      return comment;
   }

   public boolean isSecure() {
      return secure;
   }

   public boolean isHttpOnly() {
      return httpOnly;
   }

   /**
    * The attributes without a field here, or null when there are none.
    */
   public CookieAttributes getOtherAttributes() {
      return otherAttributes;
   }
}
