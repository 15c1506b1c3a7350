package com.xk72.charles.lib;

import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * The parameters of a query string or a form body ("a=1&b=x+y"), decoded in order; toString
 * encodes them again, with any edits.
 */
public class UrlEncodedParams {
   /**
    * Parameters are kept in text order, duplicates included, and toString writes them back in this
    * order.
    */
   private final List<UrlEncodedParam> params = new ArrayList<UrlEncodedParam>();
   private final Charset charset;

   /**
    * @param charset the charset the %XX escapes stand for; null or unknown means UTF-8
    */
   public UrlEncodedParams(final String text, final String charset) {
      Charset cs = StandardCharsets.UTF_8;
      try {
         // An unknown or illegal name throws IllegalArgumentException, which keeps UTF-8.
         if (charset != null)
            cs = Charset.forName(charset);
      } catch (IllegalArgumentException e) {
         // keep UTF-8
      }
      this.charset = cs;

      // Empty parts are dropped, so "a=1&&b=2" gives two params and toString writes no empty part
      // back.
      final StringTokenizer st = new StringTokenizer(text.trim(), "&");
      while (st.hasMoreTokens()) {
         final String pair = st.nextToken();
         // Only the first '=' splits the pair, so "a=b=c" has name "a" and value "b=c".
         final int eq = pair.indexOf('=');
         if (eq != -1)
            params.add(new UrlEncodedParam(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1))));
         else
            params.add(new UrlEncodedParam(decode(pair), null));
      }
   }

   public static UrlEncodedParams fromQuery(final Transaction transaction) {
      // Escapes are decoded in the charset of the request's Content-Type, or in UTF-8 when it
      // names none.
      return new UrlEncodedParams(transaction.getQuery(), ContentHeaders.getCharset(transaction.getRequestHeader()));
   }

   public static boolean isUrlEncoded(final Fields fields) {
      // The base type is compared, so parameters such as a charset do not stop the match.
      return "application/x-www-form-urlencoded".equals(ContentHeaders.getBaseContentType(fields));
   }

   /**
    * A malformed escape leaves the text as it was.
    */
   private String decode(final String s) {
      try {
         // Here '+' becomes a space.
         return URLDecoder.decode(s, charset);
      } catch (IllegalArgumentException e) {
         return s;
      }
   }

   public int size() {
      return params.size();
   }

   public UrlEncodedParam get(final int index) {
      return params.get(index);
   }

   /**
    * The live list: changes to it show in toString.
    */
   public List<UrlEncodedParam> getParams() {
      return params;
   }

   @Override
   public String toString() {
      final StringBuilder sb = new StringBuilder();
      for (final UrlEncodedParam param : params) {
         if (sb.length() > 0)
            sb.append('&');
         sb.append(URLEncoder.encode(param.getName() != null ? param.getName() : "", charset));
         // A null value is written as the name alone, so "flag" round-trips without an '='.
         if (param.getValue() != null)
            sb.append('=').append(URLEncoder.encode(param.getValue(), charset));
      }
      return sb.toString();
   }
}
