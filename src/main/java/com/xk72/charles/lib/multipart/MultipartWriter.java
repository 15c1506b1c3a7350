package com.xk72.charles.lib.multipart;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Writes the parts of a MultipartBody as a body, with the Content-Type that names its boundary.
 */
public class MultipartWriter {
   private final MultipartBody body;

   public MultipartWriter(final MultipartBody body) {
      this.body = body;
   }

   public String getContentType() {
      // The media type comes from the body, so a parsed multipart/mixed body keeps its type. The
      // boundary is written unquoted.
      return body.getMediaType() + "; boundary=" + body.getBoundary().getBoundary();
   }

   /**
    * Each part as a Content-Disposition naming the field (and the file of an attachment), its
    * Content-Type if it has one, a blank line and its data; text parts in the body's charset.
    */
   public byte[] getBytes() throws IOException {
      final ByteArrayOutputStream out = new ByteArrayOutputStream();
      final String delimiter = "--" + body.getBoundary().getBoundary();
      for (int i = 0; i < body.getPartCount(); i++) {
         final MultipartNameValue part = body.getPart(i);
         final StringBuilder headers = new StringBuilder(delimiter).append("\r\n");
         // Names are written between quotes exactly as they are, and a null name becomes empty.
         headers.append("Content-Disposition: form-data; name=\"").append(part.getName() != null ? part.getName() : "").append('"');
         if (part.isAttachment()) {
            final String fileName = ((MultipartAttachment) part.getValue()).getClientFileName();
            headers.append("; filename=\"").append(fileName != null ? fileName : "").append('"');
         }
         headers.append("\r\n");
         if (part.getContentType() != null)
            headers.append("Content-Type: ").append(part.getContentType()).append("\r\n");
         // Headers are encoded as UTF-8, so non-ASCII names and file names go out as UTF-8 bytes.
         out.write(headers.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
         if (part.isAttachment()) {
            final byte[] bytes = ((MultipartAttachment) part.getValue()).getBytes();
            if (bytes != null)
               out.write(bytes);
         } else if (part.getValue() != null) {
            // A text value is written through toString in the body's charset.
            out.write(part.getValue().toString().getBytes(body.getCharset()));
         }
         // This CRLF ends the data and comes before the next delimiter, which is the layout
         // MultipartBody reads.
         out.write(CRLF);
      }
      // With no parts, the body is only this closing line.
      out.write((delimiter + "--\r\n").getBytes(StandardCharsets.ISO_8859_1));
      return out.toByteArray();
   }

   private static final byte[] CRLF = {'\r', '\n'};
}
