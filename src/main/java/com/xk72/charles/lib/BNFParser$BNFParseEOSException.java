package com.xk72.charles.lib;

/**
 * BNFParser reached the end of its input where it expected more.
 */
public class BNFParser$BNFParseEOSException extends BNFParser$BNFParseException {

   public BNFParser$BNFParseEOSException() {
      // The default message, for callers with nothing more specific to say.
      this("Unexpected end of input");
   }

   public BNFParser$BNFParseEOSException(final String message) {
      super(message);
   }
}
