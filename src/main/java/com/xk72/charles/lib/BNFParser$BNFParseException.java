package com.xk72.charles.lib;

/**
 * Input that does not follow the grammar BNFParser expects.
 */
public class BNFParser$BNFParseException extends Exception {

   /**
    * This is a checked exception, so every caller of BNFParser must handle input that does not
    * parse.
    */
   public BNFParser$BNFParseException(final String message) {
      super(message);
   }
}
