package com.xk72.proxy.io;

/**
 * Framing in a stream that does not follow its format.
 */
public class ParseException extends Exception {

    /**
     * A checked exception, unrelated to Fields.ParseException.
     */
    public ParseException(String message) {
        super(message);
    }
}
