package com.xk72.proxy.http;

/**
 * The parts of an HTTP request line, such as "GET /index.html HTTP/1.1".
 */
public class RequestLine {

  private final String method;
  private final String uri;
  private final String protocolVersion;

  /**
   * Immutable; a changed request line needs a new instance.
   */
  public RequestLine(String method, String uri, String protocolVersion) {
    this.method = method;
    this.uri = uri;
    this.protocolVersion = protocolVersion;
  }

  public String getMethod() {
    return method;
  }

  /**
   * The request target as sent: a path, an absolute URL or, for CONNECT, host:port.
   */
  public String getUri() {
    return uri;
  }

  public String getProtocolVersion() {
    return protocolVersion;
  }
}
