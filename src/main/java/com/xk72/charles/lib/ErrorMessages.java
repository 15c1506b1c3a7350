package com.xk72.charles.lib;

import java.util.StringTokenizer;

/**
 * Text for the user: error messages, safe file names and lists of numbers in settings fields.
 */
public final class ErrorMessages {
   /**
    * These are characters that common file systems refuse in names. '/' among them is kept only
    * with allowSlash.
    */
   private static final String UNSAFE_CHARS = "\\/:*?\"<>|";

   private ErrorMessages() {
   }

   /**
    * The message of the exception, else of its first cause that has one, else the exception's
    * class name.
    */
   public static String getMessage(final Throwable t) {
      // Walks the cause chain from the exception itself outward.
      for (Throwable c = t; c != null; c = c.getCause()) {
         if (c.getMessage() != null)
            return c.getMessage();
      }
      // This is reached only when no exception in the chain has a message.
      return t.getClass().getSimpleName();
   }

   /**
    * The kind of error followed by its message, for example "FileNotFoundException: x.chls (No
    * such file or directory)".
    */
   public static String describe(final Throwable t) {
      final String message = getMessage(t);
      final String kind = t.getClass().getSimpleName();
      // This avoids "X: X" when the message fell back to the class name.
      return message.equals(kind) ? kind : kind + ": " + message;
   }

   /**
    * Replaces characters that file systems refuse, and control characters, with '_'. With
    * allowSlash, '/' is kept so the name can hold directories; ".." is always broken up, so the
    * name cannot climb out of the directory it is saved in.
    */
   public static String toSafeFileName(final String name, final boolean allowSlash) {
      final StringBuilder sb = new StringBuilder(name.length());
      for (int i = 0; i < name.length(); i++) {
         final char c = name.charAt(i);
         // Characters below space and 127 (DEL) are the control characters that get replaced.
         final boolean unsafe = c < ' ' || c == 127 || (UNSAFE_CHARS.indexOf(c) != -1 && !(allowSlash && c == '/'));
         sb.append(unsafe ? '_' : c);
      }
      // This runs after the loop, so "../" becomes "__/" and "..." becomes "__.".
      return sb.toString().replace("..", "__");
   }

   public static String join(final int[] values, final String separator) {
      final StringBuilder sb = new StringBuilder();
      if (values != null) {
         for (int i = 0; i < values.length; i++) {
            // No separator goes before the first value. Null or empty values give "".
            if (i > 0)
               sb.append(separator);
            sb.append(values[i]);
         }
      }
      return sb.toString();
   }

   /**
    * Reads numbers separated by commas and/or white space, as join writes them; a part that is not
    * a number throws NumberFormatException naming it.
    */
   public static int[] parseIntegers(final String text) {
      // Empty tokens are skipped, so "1, 2,,3" gives {1, 2, 3} and "" gives an empty array.
      final StringTokenizer st = new StringTokenizer(text, ", \t\r\n");
      final int[] values = new int[st.countTokens()];
      for (int i = 0; i < values.length; i++)
         values[i] = Integer.parseInt(st.nextToken());
      return values;
   }
}
