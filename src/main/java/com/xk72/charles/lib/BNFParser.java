/*
 * Walks a string with a single cursor, position, reading tokens, quoted strings, commas and
 * literals in whatever order the caller requests. Each read first skips optional whitespace and
 * then advances position past what it consumed, so the caller drives the grammar by calling
 * methods in sequence. For example, on foo, "b\"c" the calls readToken, consumeComma and readValue
 * return foo, true and b"c. Running out of input raises the end-of-stream exception; other
 * malformed input raises the general parse exception.
 */
package com.xk72.charles.lib;

import com.xk72.charles.config.LocationPatternConfiguration;

/**
 * Parses BNF-style constructs.
 */
@Deprecated
public class BNFParser {
   private static final String SEPARATORS = "()<>@,;:\\\"/[]?={} \t";
   private int position = 0;
   private String input;

   public BNFParser(final String input) {
      this.input = input;
   }

   private boolean atEnd() {
      if (position >= input.length()) {
         return true;
      }
      return false;
   }

   private int peekChar() {
      if (position < input.length()) {
         return input.charAt(position);
      } else {
         return -1;
      }
   }

   private boolean consumeChar(final char c) {
      final int ch;
      if ((ch = peekChar()) == c) {
         position++;
         return true;
      } else {
         return false;
      }
   }

   private boolean skipWhitespace() {
      // At most one line break (CR, CR LF or LF) is taken before the run of spaces and tabs. The
      // result is true only when a space or tab followed, so a bare line break is consumed but
      // reported as false.
      if (consumeChar('\r')) {
         consumeChar('\n');
      } else {
         consumeChar('\n');
      }

      if (consumeChar(' ') || consumeChar('\t')) {
         while (consumeChar(' ') || consumeChar('\t')) {
            //
         }
         return true;
      } else {
         return false;
      }
   }

   /**
    * Read a single token, stopping at a separator.
    * @return the next token in the stream
    */
   public final String readToken() throws BNFParser$BNFParseEOSException {
      skipWhitespace();
      final StringBuffer sb = new StringBuffer();
      int ch;
      for (ch = peekChar(); ch != -1 && !isSeparator(ch); ch = peekChar()) {
         position++;
         sb.append((char) ch);
      }
      // An empty token with input left means the cursor sits on a separator that was not consumed.
      // The caller must consume that separator, or repeated calls keep returning an empty string.
      if (sb.length() > 0) {
         return sb.toString();
      } else if (ch == -1) {
         // nothing left to read
         throw new BNFParser$BNFParseEOSException();
      } else {
         // called on a separator
         return "";
      }
   }

   public final boolean consumeComma() {
      skipWhitespace();
      return consumeChar(',');
   }

   public final String readValue() throws BNFParser$BNFParseException {
      if (isQuoteNext()) {
         return readQuotedString();
      } else {
         return readToken();
      }
   }

   private boolean isQuoteNext() {
      final int start = position;
      skipWhitespace();
      final boolean quote = consumeChar('"');
      // Restores the cursor, so this lookahead consumes nothing, not even the whitespace.
      position = start;
      return quote;
   }

   private String readQuotedString() throws BNFParser$BNFParseException {
      skipWhitespace();

      int ch;

      final StringBuffer sb = new StringBuffer();

      if (consumeChar('"')) {
         for (ch = peekChar(); ch != -1 && ch != '\"'; ch = peekChar()) {
            position++;

            // treat a backslash-escaped quote as a quote
            if (ch == '\\' && peekChar() == '\"') {
               ch = '\"';
               position++;
            }

            // Any other backslash is kept as a literal character.
            sb.append((char) ch);
         }

         if (ch == '\"') {
            position++;

            // Non-separator characters right after the closing quote are joined to the value, so
            // "ab"cd reads as abcd.
            while ((ch = peekChar()) != -1 && !isSeparator(ch)) {
               position++;
               sb.append((char) ch);
            }

            return sb.toString();
         } else {
            throw new BNFParser$BNFParseEOSException("quoted-string missing end-quote");
         }
      } else {
         // End of input yields the end-of-stream exception; any other character in place of the
         // opening quote is a parse error.
         if (position >= input.length()) {
            throw new BNFParser$BNFParseEOSException();
         } else {
            throw new BNFParser$BNFParseException("Quoted string doesn't start with quote");
         }
      }
   }

   private void expectLiteral(final String literal) throws BNFParser$BNFParseException {
      expectLiteral(literal, false);
   }

   private void expectLiteral(final String literal, final boolean caseSensitive) throws BNFParser$BNFParseException {
      if (!matchLiteral(literal, false)) {
         throw new BNFParser$BNFParseException("Literal expected but not found: " + literal);
      }
   }

   public final boolean consumeLiteral(final String literal) {
      return matchLiteral(literal, false);
   }

   private boolean matchLiteral(final String literal, final boolean caseSensitive) {
      skipWhitespace();

      final boolean match;
      if (!caseSensitive) {
         // Every call in this class passes false, so literals match regardless of case. On a miss,
         // the whitespace skipped before the literal stays consumed.
         match = input.substring(position).toLowerCase().startsWith(literal.toLowerCase());
      } else {
         match = input.substring(position).startsWith(literal);
      }

      if (match) {
         position += literal.length();
         return true;
      } else {
         return false;
      }
   }

   private static boolean isSeparator(final int ch) {
      if (SEPARATORS.indexOf(ch) != -1) {
         return true;
      }
      return false;
   }

   public BNFParser() {
   }

   private static Object newLocationPatternConfiguration() {
      return new LocationPatternConfiguration();
   }
}
