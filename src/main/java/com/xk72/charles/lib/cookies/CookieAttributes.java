package com.xk72.charles.lib.cookies;

import java.util.ArrayList;
import java.util.List;

/**
 * The attributes of a Set-Cookie header that SetCookie has no field for, in header order.
 */
public class CookieAttributes {
   private final List<CookieAttribute> attributes = new ArrayList<CookieAttribute>();

   public List<CookieAttribute> getAttributes() {
      return attributes;
   }

   /**
    * Only this package adds attributes, and it adds them in the order parsed.
    */
   void add(final CookieAttribute attribute) {
      attributes.add(attribute);
   }
}
