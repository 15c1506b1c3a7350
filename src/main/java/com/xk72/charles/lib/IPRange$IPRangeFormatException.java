package com.xk72.charles.lib;

/**
 * Text that IPRange cannot read as an address or a range.
 */
public class IPRange$IPRangeFormatException extends Exception {

   public IPRange$IPRangeFormatException(final String range) {
      // The message quotes the failing text, so the user can see what to correct.
      super("Invalid IP range: " + range);
   }
}
