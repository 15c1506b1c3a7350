package com.xk72.charles.lib;

/**
 * One name/value pair of URL-encoded text, held decoded. The value is null for a name written
 * without '='.
 */
public class UrlEncodedParam {
   private String name;
   /**
    * Null means the pair had no '='. "" means it had '=' with nothing after it.
    */
   private String value;

   public UrlEncodedParam() {
   }

   public UrlEncodedParam(final String name, final String value) {
      this.name = name;
      this.value = value;
   }

   public String getName() {
      return name;
   }

   public void setName(final String name) {
      this.name = name;
   }

   public String getValue() {
      return value;
   }

   public void setValue(final String value) {
      this.value = value;
   }
}
