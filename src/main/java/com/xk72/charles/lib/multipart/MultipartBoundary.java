package com.xk72.charles.lib.multipart;

import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The boundary string that separates the parts of a multipart body.
 */
public final class MultipartBoundary {
   /**
    * Unlike a quoted value, a bare value must be non-empty.
    */
   private static final Pattern BOUNDARY = Pattern.compile(";\\s*boundary\\s*=\\s*(?:\"([^\"]*)\"|([^;\\s]+))", Pattern.CASE_INSENSITIVE);
   private static final SecureRandom RANDOM = new SecureRandom();

   private final String boundary;

   public MultipartBoundary(final String boundary) {
      this.boundary = boundary;
   }

   /**
    * The boundary parameter of a Content-Type value, or null when there is none.
    */
   public static MultipartBoundary parse(final String contentType) {
      // A null Content-Type gives null rather than an exception.
      final Matcher m = contentType != null ? BOUNDARY.matcher(contentType) : null;
      if (m == null || !m.find())
         return null;
      return new MultipartBoundary(m.group(1) != null ? m.group(1) : m.group(2));
   }

   /**
    * A new boundary, random enough not to occur in the parts.
    */
   public static MultipartBoundary create() {
      // Two random 64-bit values in hex. toHexString drops leading zeros, so each gives 1 to 16
      // digits and the total length varies.
      return new MultipartBoundary("----ProxyFormBoundary" + Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong()));
   }

   public String getBoundary() {
      return boundary;
   }
}
