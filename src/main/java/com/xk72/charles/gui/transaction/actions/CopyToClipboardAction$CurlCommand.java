/*
 * Builds a curl command line from a transaction's request and offers it as a plain string for the
 * clipboard. Headers become -H options except those in IGNORED_HEADERS, and a form content type
 * switches the body option to --data. The method, the --compressed flag and the quoted URL follow
 * in that order.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.net.MalformedURLException;
import java.util.TreeSet;
import java.util.Set;

public class CopyToClipboardAction$CurlCommand extends CopyToClipboardAction {
  /**
   * The name lookup is case-insensitive, so "content-length" is not copied as a -H option. curl
   * sets these headers itself, and --compressed takes the place of Accept-Encoding.
   */
  private static final Set<String> IGNORED_HEADERS = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
  private final Transaction transaction;

  static {
    IGNORED_HEADERS.add("Content-Length");
    IGNORED_HEADERS.add("Transfer-Encoding");
    IGNORED_HEADERS.add("Connection");
    IGNORED_HEADERS.add("Content-Encoding");
    IGNORED_HEADERS.add("Accept-Encoding");
  }

  public CopyToClipboardAction$CurlCommand(Transaction transaction) {
    super("Copy cURL Request");
    this.transaction = transaction;
  }

  protected Transferable getBody() throws MalformedURLException {
    StringBuilder curlCommand = new StringBuilder();
    curlCommand.append("curl ");

    boolean treatAsForm = false;
    boolean acceptsCompression = false;

    Fields headers = transaction.getRequestHeader();
    for (int i=0; i < headers.getFieldCount(); i++) {
      String name = headers.getFieldName(i);

      if (IGNORED_HEADERS.contains(name)) {
        if (name.equalsIgnoreCase("Accept-Encoding")) {
          String value = headers.getFieldValue(i);
          // The match is by substring and is case-sensitive, so gzip, deflate or x-gzip set the
          // flag but GZIP alone does not.
          if (value.contains("gzip") || value.contains("deflate"))
            acceptsCompression = true;
        }
        continue;
      }

      // Both the name and the value must match exactly, so content-type, or a value with a charset
      // suffix, stays a -H option and the body goes out with --data-binary.
      if (transaction.hasRequestBody() && "Content-Type".equals(name) && "application/x-www-form-urlencoded".equals(headers.getFieldValue(i))) {
        treatAsForm = true;
        continue;
      }

      curlCommand.append("-H ");

      String value = headers.getFieldValue(i);
      // curl treats a header written as Name; as a header with an empty value.
      if (value == null)
        appendShellQuoted(curlCommand, name + ";");
      else
        appendShellQuoted(curlCommand, name + ": " + value);

      curlCommand.append(' ');
    }

    if (transaction.hasRequestBody()) {
      if (treatAsForm)
        curlCommand.append("--data ");
      else
        curlCommand.append("--data-binary ");
      appendShellQuoted(curlCommand, transaction.getDecodedRequestBodyAsString());
      curlCommand.append(' ');

      // curl sends POST whenever data is given, so -X is added only for other methods; without a
      // body curl defaults to GET, so -X is added for anything else.
      if (!"POST".equals(transaction.getMethod()))
        curlCommand.append("-X ").append(transaction.getMethod()).append(' ');
    }
    else if (!"GET".equals(transaction.getMethod()))
      curlCommand.append("-X ").append(transaction.getMethod()).append(' ');

    if (acceptsCompression)
      curlCommand.append("--compressed ");

    appendShellQuoted(curlCommand, transaction.toURL().toExternalForm());

    return new StringSelection(curlCommand.toString());
  }

  /**
   * Appends the value quoted so that a shell takes it literally.
   *
   * @param buffer An existing StringBuilder to append to.
   * @param value The string to append.
   */
  private static void appendShellQuoted(StringBuilder buffer, String value) {
    // Single quotes are used only when the value has a double quote and no single quote, because
    // nothing inside them needs escaping. For example, a"b becomes 'a"b', while it's $5 becomes
    // "it's \$5".
    if (value.indexOf('\"') >= 0 && value.indexOf('\'') < 0)
      buffer.append('\'').append(value).append('\'');
    else {
      buffer.append('\"');

      for (int idx = 0; idx < value.length(); idx++) {
        char ch = value.charAt(idx);
        // these characters keep a special meaning inside double quotes
        if (ch == '\"' || ch == '\\' || ch == '$' || ch == '`')
          buffer.append('\\');
        buffer.append(ch);
      }

      buffer.append('\"');
    }
  }
}
