package com.xk72.charles.lib.cookies;

import com.xk72.proxy.Fields;

import java.util.ArrayList;
import java.util.List;

/**
 * A cookie as a client sends it; SetCookie is the server's form with its attributes.
 */
public interface RequestCookie {
   String getName();

   String getValue();

   /**
    * The cookies of every Cookie header ("a=1; b=2"), in order; empty parts are skipped and a part
    * without '=' is a cookie with an empty name.
    */
   static List<RequestCookie> parse(final Fields fields) {
      final List<RequestCookie> cookies = new ArrayList<RequestCookie>();
      // Null fields or no Cookie header give an empty list.
      final String[] headers = fields != null ? fields.getFieldValues("Cookie") : null;
      if (headers != null) {
         for (final String header : headers) {
            for (final String part : header.split(";")) {
               // This skips the blanks left by "a=1;;b=2" or by a trailing ';'.
               if (part.trim().length() > 0)
                  cookies.add(CookieAttribute.parse(part));
            }
         }
      }
      return cookies;
   }
}
