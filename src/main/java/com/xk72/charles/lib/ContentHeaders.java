package com.xk72.charles.lib;

import com.xk72.proxy.Fields;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * Reads the content headers of a message (Content-Type, its charset, Content-Encoding) and turns
 * bodies into text by them.
 */
public final class ContentHeaders {
   /**
    * Takes the charset value after ';', quoted or not, up to a quote, ';' or space. For example,
    * text/html; charset="utf-8" gives utf-8. Case is ignored.
    */
   private static final Pattern CHARSET = Pattern.compile(";\\s*charset\\s*=\\s*\"?([^\";\\s]+)", Pattern.CASE_INSENSITIVE);
   /**
    * Matches only a declaration at the very start of the text. For example, <?xml version="1.0"
    * encoding='UTF-16'?> gives UTF-16.
    */
   private static final Pattern XML_ENCODING = Pattern.compile("^<\\?xml[^>]*encoding\\s*=\\s*[\"']([^\"']+)[\"']");

   private ContentHeaders() {
   }

   /**
    * The Content-Type value with its parameters, or null when there is none.
    */
   public static String getContentType(final Fields fields) {
      return getContentType(fields, true, null);
   }

   /**
    * The Content-Type value; without one, the type guessed from the file name at the end of path
    * (when a path is given). Without parameters, only the type itself is returned.
    */
   public static String getContentType(final Fields fields, final boolean withParameters, final String path) {
      String type = fields != null ? fields.getField("Content-Type") : null;
      // The name-based guess is made only when the headers have no Content-Type, and it may still
      // be null.
      if (type == null && path != null)
         type = URLConnection.guessContentTypeFromName(path);
      // Parameters are cut off at the first ';', so "text/html; charset=utf-8" becomes
      // "text/html".
      if (type != null && !withParameters && type.indexOf(';') != -1)
         type = type.substring(0, type.indexOf(';'));
      return type != null ? type.trim() : null;
   }

   /**
    * The type without parameters in lower case, such as "text/html".
    */
   public static String getBaseContentType(final Fields fields) {
      final String type = getContentType(fields, false, null);
      return type != null ? type.toLowerCase() : null;
   }

   /**
    * The charset parameter of the Content-Type, or null.
    */
   public static String getCharset(final Fields fields) {
      final String type = getContentType(fields);
      if (type != null) {
         final Matcher m = CHARSET.matcher(type);
         if (m.find())
            return m.group(1);
      }
      return null;
   }

   /**
    * The charset from the headers, else from a byte order mark or an XML declaration at the start
    * of the data; null when none tells.
    */
   public static String detectCharset(final Fields fields, final byte[] data) {
      final String charset = getCharset(fields);
      // A charset in the headers wins over anything the bytes say. A null body has no bytes to
      // check.
      if (charset != null || data == null)
         return charset;
      // EF BB BF is the UTF-8 byte order mark.
      if (data.length >= 3 && (data[0] & 0xff) == 0xef && (data[1] & 0xff) == 0xbb && (data[2] & 0xff) == 0xbf)
         return "UTF-8";
      // FE FF and FF FE are the UTF-16 byte order marks, big-endian and little-endian.
      if (data.length >= 2 && (data[0] & 0xff) == 0xfe && (data[1] & 0xff) == 0xff)
         return "UTF-16BE";
      if (data.length >= 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xfe)
         return "UTF-16LE";
      // Only the first 200 bytes are searched. They are read as ISO-8859-1, which maps each byte
      // to one char, so an ASCII declaration matches in any encoding that keeps ASCII bytes.
      final Matcher m = XML_ENCODING.matcher(new String(data, 0, Math.min(data.length, 200), StandardCharsets.ISO_8859_1));
      return m.find() ? m.group(1) : null;
   }

   public static boolean isXml(final String contentType) {
      final String type = baseType(contentType);
      // This also accepts suffixed types such as "application/atom+xml" or "image/svg+xml".
      return type != null && (type.equals("text/xml") || type.equals("application/xml") || type.endsWith("+xml"));
   }

   public static boolean isJavaScript(final String contentType) {
      final String type = baseType(contentType);
      return type != null && (type.endsWith("/javascript") || type.endsWith("/x-javascript") || type.endsWith("/ecmascript"));
   }

   private static String baseType(final String contentType) {
      if (contentType == null)
         return null;
      final int i = contentType.indexOf(';');
      // Parameters are cut off and the rest is lower-cased, so "Text/XML; charset=x" gives
      // "text/xml".
      return (i != -1 ? contentType.substring(0, i) : contentType).trim().toLowerCase();
   }

   /**
    * Decodes with the named charset; an unknown or missing name decodes as ISO-8859-1.
    */
   public static String decode(final String encoding, final byte[] data, final int offset, final int length) {
      return new String(data, offset, length, charset(encoding));
   }

   public static byte[] getBytes(final String charset, final String value) {
      return value.getBytes(charset(charset));
   }

   private static Charset charset(final String name) {
      try {
         // Charset.forName throws IllegalArgumentException for both unknown and illegal names, and
         // both fall through to ISO-8859-1.
         if (name != null)
            return Charset.forName(name);
      } catch (IllegalArgumentException e) {
         // unknown or illegal name
      }
      // ISO-8859-1 maps every byte to a character, so decoding with it never fails or loses a
      // byte.
      return StandardCharsets.ISO_8859_1;
   }

   /**
    * The body as text in the charset that its headers or its first bytes name. Without one, a
    * body that is valid UTF-8 reads as UTF-8 and any other as ISO-8859-1, which keeps every byte.
    */
   public static String bodyToString(final Fields fields, final byte[] body) {
      String charset = detectCharset(fields, body);
      if (charset == null) {
         try {
            // A fresh decoder reports malformed input instead of replacing it. The throw is what
            // lets a non-UTF-8 body fall back to ISO-8859-1.
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(body)).toString();
         } catch (CharacterCodingException e) {
            charset = "ISO-8859-1";
         }
      }
      // Precondition: body is not null, since its length is read here.
      return decode(charset, body, 0, body.length);
   }

   /**
    * Undoes a gzip or deflate Content-Encoding first, then reads the body as text.
    */
   public static String decodeBody(final Fields fields, final byte[] body) throws IOException {
      return bodyToString(fields, decodeContentEncoding(fields != null ? fields.getField("Content-Encoding") : null, body));
   }

   /**
    * The body with a gzip or deflate (zlib-wrapped as the standard says, or raw as some servers
    * send it) Content-Encoding undone; any other encoding leaves it as it is.
    */
   public static byte[] decodeContentEncoding(String encoding, final byte[] body) throws IOException {
      // A missing header reads as "" and leaves the body unchanged. Case and surrounding spaces do
      // not matter.
      encoding = encoding != null ? encoding.trim().toLowerCase() : "";
      final InputStream in = new ByteArrayInputStream(body);
      final InputStream decoded;
      if (encoding.equals("gzip") || encoding.equals("x-gzip")) {
         decoded = new GZIPInputStream(in);
      } else if (encoding.equals("deflate")) {
         // A zlib header has compression method 8 in the low nibble of the first byte, and the
         // first two bytes, read as a big-endian number, are a multiple of 31. For example, 0x78
         // 0x9C gives 30876 = 31 × 996.
         final boolean zlib = body.length > 1 && (body[0] & 0x0f) == 8 && ((body[0] & 0xff) << 8 | (body[1] & 0xff)) % 31 == 0;
         // nowrap is true for raw deflate data that has no zlib header or checksum.
         decoded = new InflaterInputStream(in, new Inflater(!zlib));
      } else {
         return body;
      }
      // The stream is closed even when reading fails. Corrupt data reaches the caller as an
      // IOException.
      try (decoded) {
         return decoded.readAllBytes();
      }
   }
}
