package com.xk72.charles.lib.multipart;

import com.xk72.charles.lib.AbstractBodyBuilder;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Builds a multipart/form-data body from fields and parts. Without a boundary set, one is made
 * when first needed and then kept, so the Content-Type and the body agree.
 */
public class MultipartBodyBuilder extends AbstractBodyBuilder {
   private MultipartBoundary boundary;

   /**
    * A null boundary (none found) leaves a new one to be made.
    */
   public void setBoundary(final MultipartBoundary boundary) {
      this.boundary = boundary;
   }

   public void addPart(final MultipartNameValue part) {
      parameters.add(part);
   }

   private MultipartWriter writer() {
      if (boundary == null)
         boundary = MultipartBoundary.create();
      // Each call wraps the current parameters list, so parts added later appear in the next
      // output. Charset.forName throws if the charset name is unknown.
      return new MultipartWriter(new MultipartBody(boundary, parameters, Charset.forName(charset)));
   }

   @Override
   public String getContentType() {
      return writer().getContentType();
   }

   @Override
   public byte[] toByteArray() throws IOException {
      return writer().getBytes();
   }
}
