package com.xk72.charles.lib.cookies;

/**
 * A name and value pair: an attribute of a Set-Cookie header, or a cookie of a Cookie header.
 */
public class CookieAttribute implements RequestCookie {
   private final String name;
   private final String value;

   public CookieAttribute(final String name, final String value) {
      this.name = name;
      this.value = value;
   }

   /**
    * Reads "name=value", trimmed; without '=' the text is the value and the name is empty.
    */
   static CookieAttribute parse(final String text) {
      final int eq = text.indexOf('=');
      // Only the first '=' splits the text, so "a=b=c" gives name "a" and value "b=c", while
      // "Secure" gives name "" and value "Secure".
      return eq != -1 ? new CookieAttribute(text.substring(0, eq).trim(), text.substring(eq + 1).trim()) : new CookieAttribute("", text.trim());
   }

   @Override
   public String getName() {
      return name;
   }

   @Override
   public String getValue() {
      return value;
   }
}
