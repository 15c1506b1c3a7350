package com.xk72.util;

import java.io.PrintWriter;

/**
 * Writes comma-separated values as RFC 4180 describes: fields holding a comma, quote or line
 * break are quoted, quotes inside are doubled, and records end with CRLF.
 */
public final class CsvWriter {

    private final PrintWriter out;
    private boolean firstField = true;

    public CsvWriter(PrintWriter out) {
        this.out = out;
    }

    /**
     * Null is written as an empty field.
     */
    public void field(Object value) {
        // Every field but the first of a record is preceded by a comma.
        if (!firstField) {
            out.write(',');
        }
        firstField = false;
        // Null and the empty string both give an empty field and cannot be told apart.
        if (value == null) {
            return;
        }
        String s = value.toString();
        // Example: a"b,c is written as "a""b,c".
        if (s.indexOf(',') != -1 || s.indexOf('"') != -1 || s.indexOf('\r') != -1 || s.indexOf('\n') != -1) {
            out.write('"');
            out.write(s.replace("\"", "\"\""));
            out.write('"');
        } else {
            out.write(s);
        }
    }

    public void emptyField() {
        field(null);
    }

    public void endRecord() {
        out.write("\r\n");
        // Resets so the next record starts without a leading comma.
        firstField = true;
    }

    public void flush() {
        out.flush();
    }
}
