package com.xk72.charles.lib;

import com.xk72.charles.lib.multipart.MultipartNameValue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a form body from named fields; the subclass decides the encoding and its Content-Type.
 */
public abstract class AbstractBodyBuilder {
   /**
    * Fields are kept in the order they were added, and a subclass writes them in that order.
    */
   protected final List<MultipartNameValue> parameters = new ArrayList<MultipartNameValue>();
   /**
    * This is the charset a subclass encodes text in. It is UTF-8 unless setCharset changes it.
    */
   protected String charset = "UTF-8";

   public void setCharset(final String charset) {
      this.charset = charset;
   }

   /**
    * @param value the text of the field, or a MultipartAttachment for a file
    */
   public void addField(final String name, final Object value) {
      parameters.add(new MultipartNameValue(name, value, null));
   }

   public void addParameters(final List<MultipartNameValue> parameters) {
      this.parameters.addAll(parameters);
   }

   public List<MultipartNameValue> getParameters() {
      // This returns the live list, not a copy, so changes to it show up in the built body.
      return parameters;
   }

   public abstract String getContentType();

   public abstract byte[] toByteArray() throws IOException;
}
