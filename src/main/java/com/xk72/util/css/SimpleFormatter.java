/*
 * Reformats CSS in one pass, tracking the brace depth and whether output sits at the start of a
 * line. indent adds four spaces per level, but only at a line start. Runs of whitespace collapse
 * to one space, which trimEnd removes before '{', ';' and a closing '}'. Comments, braces and
 * semicolons each end the line.
 */
package com.xk72.util.css;

/**
 * Lays out CSS text one declaration per line, with the body of each block indented by four
 * spaces. Comments and quoted strings are copied as they are.
 */
public final class SimpleFormatter {

    private SimpleFormatter() {
    }

    public static String format(String css) {
        StringBuilder out = new StringBuilder(css.length() + css.length() / 4);
        int depth = 0;
        boolean lineStart = true;
        for (int i = 0; i < css.length(); i++) {
            char c = css.charAt(i);
            if (c == '/' && i + 1 < css.length() && css.charAt(i + 1) == '*') {
                int end = css.indexOf("*/", i + 2);
                end = end == -1 ? css.length() : end + 2;
                indent(out, depth, lineStart).append(css, i, end).append('\n');
                lineStart = true;
                i = end - 1;
            } else if (c == '"' || c == '\'') {
                int end = i + 1;
                while (end < css.length() && css.charAt(end) != c) {
                    // A backslash skips the next char, so an escaped quote does not end the
                    // string; an unterminated string runs to the end.
                    end += css.charAt(end) == '\\' ? 2 : 1;
                }
                end = Math.min(end + 1, css.length());
                indent(out, depth, lineStart).append(css, i, end);
                lineStart = false;
                i = end - 1;
            } else if (c == '{') {
                trimEnd(out);
                indent(out, depth, lineStart).append(" {\n");
                depth++;
                lineStart = true;
            } else if (c == '}') {
                // Depth never drops below zero, so a stray '}' is printed without indentation.
                depth = Math.max(0, depth - 1);
                // A last declaration without ';' gets one: "a{color:red}" gives "a {\n
                // color:red;\n}\n".
                if (!lineStart) {
                    trimEnd(out);
                    out.append(";\n");
                }
                indent(out, depth, true).append("}\n");
                lineStart = true;
            } else if (c == ';') {
                trimEnd(out);
                out.append(";\n");
                lineStart = true;
            } else if (Character.isWhitespace(c)) {
                // Whitespace at a line start is dropped, so the input's own indentation never
                // reaches the output.
                if (!lineStart && out.charAt(out.length() - 1) != ' ') {
                    out.append(' ');
                }
            } else {
                indent(out, depth, lineStart).append(c);
                lineStart = false;
            }
        }
        return out.toString();
    }

    private static StringBuilder indent(StringBuilder out, int depth, boolean lineStart) {
        if (lineStart) {
            for (int i = 0; i < depth; i++) {
                out.append("    ");
            }
        }
        return out;
    }

    private static void trimEnd(StringBuilder out) {
        while (out.length() > 0 && out.charAt(out.length() - 1) == ' ') {
            out.setLength(out.length() - 1);
        }
    }
}
