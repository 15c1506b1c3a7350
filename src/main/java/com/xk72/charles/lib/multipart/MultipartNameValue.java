package com.xk72.charles.lib.multipart;

/**
 * One part of a multipart body: its field name, its value (a String, or a MultipartAttachment for
 * a file) and its own Content-Type, if it has one.
 */
public class MultipartNameValue {
   private String name;
   private Object value;
   /**
    * Fixed at construction; setValue does not change it.
    */
   private final String contentType;

   public MultipartNameValue(final String name, final Object value, final String contentType) {
      this.name = name;
      this.value = value;
      this.contentType = contentType;
   }

   public String getName() {
      return name;
   }

   public void setName(final String name) {
      this.name = name;
   }

   public Object getValue() {
      return value;
   }

   public void setValue(final Object value) {
      this.value = value;
   }

   public String getContentType() {
      return contentType;
   }

   /**
    * Follows the current value's type, so setValue can turn a part into an attachment or back.
    */
   public boolean isAttachment() {
      return value instanceof MultipartAttachment;
   }

   /**
    * The field name, as a tree shows the part.
    */
   @Override
   public String toString() {
      // Null when the part has no name.
      return name;
   }
}
