package com.xk72.charles.lib.multipart;

import com.xk72.charles.lib.ContentHeaders;
import com.xk72.proxy.Fields;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The parts of a multipart body (such as a multipart/form-data upload), read from the body and
 * its Content-Type; MultipartWriter writes them back. A part with a file name holds a
 * MultipartAttachment, any other part its text.
 */
public class MultipartBody {
   /**
    * Group 1 holds a quoted value and group 2 a bare one; a quoted value ends at the next quote,
    * with no escapes. The leading ';' keeps this from matching inside "filename=".
    */
   private static final Pattern NAME = Pattern.compile(";\\s*name\\s*=\\s*(?:\"([^\"]*)\"|([^;\\s]*))", Pattern.CASE_INSENSITIVE);
   private static final Pattern FILENAME = Pattern.compile(";\\s*filename\\s*=\\s*(?:\"([^\"]*)\"|([^;\\s]*))", Pattern.CASE_INSENSITIVE);

   private static final byte[] CRLF = {'\r', '\n'};

   private final MultipartBoundary boundary;
   private final String mediaType;
   private final Charset charset;
   private final List<MultipartNameValue> parts;

   /**
    * Used by MultipartBodyBuilder. The parts list is kept, not copied, and the media type is
    * always multipart/form-data.
    */
   MultipartBody(final MultipartBoundary boundary, final List<MultipartNameValue> parts, final Charset charset) {
      this.boundary = boundary;
      this.mediaType = "multipart/form-data";
      this.charset = charset;
      this.parts = parts;
   }

   /**
    * Reads every part up to the closing boundary; text parts are read as UTF-8. Throws IOException
    * when the Content-Type names no boundary or the body does not hold it.
    */
   public MultipartBody(final InputStream in, final String contentType) throws IOException {
      this.boundary = MultipartBoundary.parse(contentType);
      if (boundary == null)
         throw new IOException("No multipart boundary in Content-Type: " + contentType);
      // A found boundary parameter means a ';' is present, so indexOf cannot be -1 here. For
      // example, "multipart/mixed; boundary=x" gives "multipart/mixed".
      this.mediaType = contentType.substring(0, contentType.indexOf(';')).trim();
      this.charset = StandardCharsets.UTF_8;
      this.parts = new ArrayList<MultipartNameValue>();

      final byte[] body = in.readAllBytes();
      // ISO-8859-1 maps each boundary char to one byte.
      final byte[] delimiter = ("--" + boundary.getBoundary()).getBytes(StandardCharsets.ISO_8859_1);
      // Any bytes before the first delimiter are skipped.
      int pos = indexOf(body, delimiter, 0);
      if (pos == -1)
         throw new IOException("Multipart boundary not found in body");
      // each part starts after its delimiter line and ends at the CRLF before the next delimiter
      final byte[] nextDelimiter = concat(CRLF, delimiter);
      while (true) {
         pos += delimiter.length;
         // A delimiter followed by "--" is the closing one; anything after it is ignored.
         if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-')
            break;
         // The rest of the delimiter line is skipped up to its CRLF.
         final int lineEnd = indexOf(body, CRLF, pos);
         final int end = lineEnd != -1 ? indexOf(body, nextDelimiter, lineEnd) : -1;
         if (end == -1)
            throw new IOException("Multipart body ends before its closing boundary");
         parts.add(readPart(body, lineEnd + 2, end));
         // This puts pos on the next delimiter, skipping the CRLF that ends this part's data.
         pos = end + 2;
      }
   }

   /**
    * The headers of a part end at its first blank line, which may be the part's first line.
    */
   private MultipartNameValue readPart(final byte[] body, final int start, final int end) {
      // A part that starts with CRLF has no headers, and its data begins right after that CRLF.
      int headerEnd = start;
      int dataStart = start + 2;
      if (start + 2 > end || body[start] != '\r' || body[start + 1] != '\n') {
         headerEnd = indexOf(body, concat(CRLF, CRLF), start);
         // With no blank line inside the part, the whole part is headers and its data is empty.
         if (headerEnd == -1 || headerEnd + 4 > end)
            headerEnd = end;
         dataStart = Math.min(headerEnd + 4, end);
      }
      String disposition = "";
      String contentType = null;
      // Header lines are decoded as UTF-8. Only Content-Disposition and Content-Type are kept, and
      // a later duplicate replaces an earlier one.
      for (final String line : new String(body, start, headerEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
         final int colon = line.indexOf(':');
         if (colon != -1 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Disposition"))
            disposition = line.substring(colon + 1);
         else if (colon != -1 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Type"))
            contentType = line.substring(colon + 1).trim();
      }
      final byte[] data = new byte[end - dataStart];
      System.arraycopy(body, dataStart, data, 0, data.length);
      final String fileName = param(FILENAME, disposition);
      // Any filename parameter, even an empty one, makes the part an attachment whose data stays
      // raw bytes.
      final Object value = fileName != null ? new MultipartAttachment(fileName, data) : new String(data, charset);
      // The name is null when the disposition has no name parameter.
      return new MultipartNameValue(param(NAME, disposition), value, contentType);
   }

   private static String param(final Pattern pattern, final String header) {
      final Matcher m = pattern.matcher(header);
      // The first match wins.
      return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
   }

   private static byte[] concat(final byte[] a, final byte[] b) {
      final byte[] c = new byte[a.length + b.length];
      System.arraycopy(a, 0, c, 0, a.length);
      System.arraycopy(b, 0, c, a.length, b.length);
      return c;
   }

   /**
    * Returns -1 when target is longer than what remains of data. A negative from is treated as 0.
    */
   private static int indexOf(final byte[] data, final byte[] target, final int from) {
      outer:
      for (int i = Math.max(from, 0); i <= data.length - target.length; i++) {
         for (int j = 0; j < target.length; j++) {
            if (data[i + j] != target[j])
               continue outer;
         }
         return i;
      }
      return -1;
   }

   /**
    * True for any multipart subtype, not only form-data; the prefix match is case-sensitive.
    */
   public static boolean isMultipart(final Fields fields) {
      final String type = ContentHeaders.getBaseContentType(fields);
      return type != null && type.startsWith("multipart/");
   }

   MultipartBoundary getBoundary() {
      return boundary;
   }

   String getMediaType() {
      return mediaType;
   }

   Charset getCharset() {
      return charset;
   }

   public int getPartCount() {
      return parts.size();
   }

   public MultipartNameValue getPart(final int index) {
      return parts.get(index);
   }

   /**
    * Adds a text part at the end and returns its index.
    */
   public int addNameValue(final String name, final String value, final String contentType) {
      parts.add(new MultipartNameValue(name, value, contentType));
      return parts.size() - 1;
   }

   /**
    * Removes the part and returns the index it had, or -1 when it is not a part of this body.
    */
   public int removeNameValue(final MultipartNameValue part) {
      // List.indexOf uses equals, which MultipartNameValue does not override, so only the same
      // object matches.
      final int index = parts.indexOf(part);
      if (index != -1)
         parts.remove(index);
      return index;
   }
}
