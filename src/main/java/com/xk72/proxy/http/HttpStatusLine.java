package com.xk72.proxy.http;

/**
 * The parts of an HTTP status line, such as "HTTP/1.1 404 Not Found"; toString gives the line
 * back with any changes.
 */
public class HttpStatusLine {

  private final String protocolVersion;
  private int statusCode;
  private String reasonPhrase;

  public HttpStatusLine(String protocolVersion, int statusCode, String reasonPhrase) {
    this.protocolVersion = protocolVersion;
    this.statusCode = statusCode;
    this.reasonPhrase = reasonPhrase;
  }

  public int getStatusCode() {
    return statusCode;
  }

  public void setStatusCode(int statusCode) {
    this.statusCode = statusCode;
  }

  public String getReasonPhrase() {
    return reasonPhrase;
  }

  public void setReasonPhrase(String reasonPhrase) {
    this.reasonPhrase = reasonPhrase;
  }

  public String toString() {
    // The parts are joined with single spaces even when the phrase is empty: "HTTP/1.1", 204 and
    // "" give "HTTP/1.1 204 ".
    return protocolVersion + " " + statusCode + " " + reasonPhrase;
  }
}
