package com.xk72.charles.lib;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Turns %XX escapes in URLs and paths into text (UTF-8), and text back into a query part.
 */
public final class UrlDecoder {

   private UrlDecoder() {
   }

   /**
    * Decodes each %XX escape; '+' stays as it is, as it does in a path, and an escape that is not
    * one (such as "%zz" or a lone "%") is kept as text.
    */
   public static String decode(final String s) {
      final ByteArrayOutputStream bytes = new ByteArrayOutputStream(s.length());
      for (int i = 0; i < s.length(); i++) {
         final int hi, lo;
         // A '%' without two hex digits after it goes to the else branch and is copied as text.
         if (s.charAt(i) == '%' && i + 2 < s.length() && (hi = Character.digit(s.charAt(i + 1), 16)) >= 0
               && (lo = Character.digit(s.charAt(i + 2), 16)) >= 0) {
            // Escapes are collected as raw bytes, so a multibyte sequence such as "%C3%A9" decodes
            // together into one character.
            bytes.write(hi << 4 | lo);
            i += 2;
         } else {
            // Plain text is re-encoded as UTF-8 to join the same byte stream. A surrogate pair
            // counts as one code point.
            final int cp = s.codePointAt(i);
            bytes.writeBytes(new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8));
            i += Character.charCount(cp) - 1;
         }
      }
      // Byte sequences that are not valid UTF-8 become the replacement character.
      return bytes.toString(StandardCharsets.UTF_8);
   }

   /**
    * Encodes a decoded name or value for a query string; null gives "".
    */
   public static String convert(final String s) {
      return s != null ? URLEncoder.encode(s, StandardCharsets.UTF_8) : "";
   }
}
