package com.xk72.proxy.http;

import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.io.ByteLineStream;
import com.xk72.proxy.io.LineReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The header of an HTTP message: its first line (the request line or the status line) followed by
 * the fields.
 */
public class HttpFields extends Fields {

  private static final long serialVersionUID = 4384930167725226427L;

  private String firstLine;

  public HttpFields() {
  }

  public String getFirstLine() {
    return firstLine;
  }

  public void setFirstLine(String firstLine) {
    this.firstLine = firstLine;
  }

  public void setFirstLine(HttpStatusLine statusLine) {
    this.firstLine = statusLine.toString();
  }

  /**
   * Reads the first line, skipping blank lines left before it on a kept-alive connection, and
   * then the fields. End of stream before the first line throws EOFException.
   */
  public void read(LineReader reader) throws IOException {
    String line;
    do {
      if ((line = reader.readLine()) == null) {
        throw new EOFException("EOF reading HTTP first line");
      }
    } while (line.length() == 0);
    firstLine = line;
    super.read(reader);
  }

  /**
   * Reads only the fields. Parse has already taken or put back the first line, and read would
   * consume a line again.
   */
  private void readFields(LineReader reader) throws IOException {
    super.read(reader);
  }

  protected void write(ByteArrayOutputStream out) throws IOException {
    // Header text with no request or status line, as parse allows, is written as fields alone.
    if (firstLine != null) {
      out.write(ByteLineStream.toIsoBytes(firstLine));
      out.write(CRLF);
    }
    super.write(out);
  }

  public Object clone() {
    HttpFields fields = new HttpFields();
    fields.firstLine = firstLine;
    // New lists, so adding or removing fields on the copy leaves this header as it is; the strings
    // themselves are shared.
    fields.fieldNames = new ArrayList(fieldNames);
    fields.fieldValues = new ArrayList(fieldValues);
    return fields;
  }

  /**
   * Splits the status line "HTTP/1.1 200 OK" into its parts; anything else throws ProxyException.
   */
  public HttpStatusLine parseResponseFirstLine() throws ProxyException {
    if (firstLine != null) {
      // A limit of 3 keeps a reason phrase with spaces whole: "HTTP/1.1 404 Not Found" gives
      // "HTTP/1.1", "404", "Not Found". "HTTP/1.1 204" gives an empty phrase.
      String[] parts = firstLine.trim().split("\\s+", 3);
      if (parts.length >= 2 && parts[0].startsWith("HTTP/")) {
        try {
          return new HttpStatusLine(parts[0], Integer.parseInt(parts[1]), parts.length > 2 ? parts[2] : "");
        } catch (NumberFormatException ex) {
          // not a status code
        }
      }
    }
    throw new ProxyException("Invalid HTTP status line: \"" + firstLine + "\"");
  }

  /**
   * Splits the request line "GET /index.html HTTP/1.1" into its parts. The URI is everything
   * between the first and the last space, so a URI holding spaces stays whole.
   */
  public RequestLine parseRequestFirstLine() throws ProxyException {
    if (firstLine != null) {
      String line = firstLine.trim();
      int first = line.indexOf(' ');
      int last = line.lastIndexOf(' ');
      // first > 0 requires a method, and last > first requires two spaces, so "GET /" is refused.
      // "GET /a b HTTP/1.1" gives the URI "/a b".
      if (first > 0 && last > first && line.startsWith("HTTP/", last + 1)) {
        return new RequestLine(line.substring(0, first), line.substring(first + 1, last).trim(), line.substring(last + 1));
      }
    }
    throw new ProxyException("Invalid HTTP request line: \"" + firstLine + "\"");
  }

  /**
   * The status code of a response, or -1 when the first line is not a status line.
   */
  public int getResponseStatus() {
    try {
      return parseResponseFirstLine().getStatusCode();
    } catch (ProxyException ex) {
      return -1;
    }
  }

  /**
   * The version from the first line: the first word of a status line or the last word of a
   * request line, so "HTTP/1.1" gives 1.1. A first line without a version reads as 1.0.
   */
  public double getHttpVersion() {
    if (firstLine != null) {
      String line = firstLine.trim();
      // With no space, lastIndexOf gives -1 and the whole line is taken, which then fails the
      // "HTTP/" test. "HTTP/2 200" gives 2.0.
      String version = line.startsWith("HTTP/") ? line.split("\\s+", 2)[0] : line.substring(line.lastIndexOf(' ') + 1);
      if (version.startsWith("HTTP/")) {
        try {
          return Double.parseDouble(version.substring(5));
        } catch (NumberFormatException ex) {
          // fall through to the default
        }
      }
    }
    return 1.0;
  }

  /**
   * Parses header text as shown in an editor. Its first line is taken as the request or status
   * line unless it reads as a field ("Name: value"), in which case the first line stays null. The
   * blank line that ends a header may be left out.
   */
  public static HttpFields parse(String value) throws Fields.ParseException {
    HttpFields fields = new HttpFields();
    // The added blank lines end the header even when the text leaves them out; surplus ones are
    // never read.
    ByteLineStream lineStream = new ByteLineStream(new ByteArrayInputStream(ByteLineStream.toIsoBytes(value + "\r\n\r\n")));
    try {
      String line = lineStream.readLine();
      int colon = line.indexOf(':');
      if (colon > 0 && !line.substring(0, colon).matches(".*\\s.*")) {
        lineStream.unreadLine(line + "\r\n");
      } else {
        // An empty first line means the text had no request or status line.
        fields.firstLine = line.length() > 0 ? line : null;
      }
      fields.readFields(lineStream);
    } catch (IOException ex) {
      throw new Fields.ParseException(ex.getMessage());
    }
    return fields;
  }
}
