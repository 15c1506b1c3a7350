package com.xk72.charles.lib;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Decodes and encodes single query values (form encoding in UTF-8, '+' for a space).
 */
public final class UrlCodec {

   private UrlCodec() {
   }

   /**
    * A malformed escape leaves the value as it was.
    */
   public static String decode(final String value) {
      try {
         // Here '+' becomes a space. An incomplete or non-hex escape such as "%zz" throws
         // IllegalArgumentException.
         return URLDecoder.decode(value, StandardCharsets.UTF_8);
      } catch (IllegalArgumentException e) {
         return value;
      }
   }

   public static String encode(final String value) {
      // Spaces become '+', and every character other than letters, digits and ".-*_" is escaped.
      return URLEncoder.encode(value, StandardCharsets.UTF_8);
   }
}
