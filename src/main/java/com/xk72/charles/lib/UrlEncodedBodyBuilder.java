/*
 * Encodes the collected parameters as name=value pairs joined by '&'.
 */
package com.xk72.charles.lib;

import com.xk72.charles.lib.multipart.MultipartNameValue;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * Builds an application/x-www-form-urlencoded body: "name=value&..." encoded in the charset.
 */
public class UrlEncodedBodyBuilder extends AbstractBodyBuilder {

   @Override
   public String getContentType() {
      return "application/x-www-form-urlencoded";
   }

   @Override
   public byte[] toByteArray() throws IOException {
      final StringBuilder sb = new StringBuilder();
      for (final MultipartNameValue parameter : parameters) {
         // A separator goes only between pairs, so an empty parameter list gives an empty body.
         if (sb.length() > 0)
            sb.append('&');
         // A null name or value encodes as empty text, and a non-string value is written through
         // its toString.
         sb.append(URLEncoder.encode(parameter.getName() != null ? parameter.getName() : "", charset));
         sb.append('=');
         sb.append(URLEncoder.encode(parameter.getValue() != null ? parameter.getValue().toString() : "", charset));
      }
      return sb.toString().getBytes(charset);
   }
}
