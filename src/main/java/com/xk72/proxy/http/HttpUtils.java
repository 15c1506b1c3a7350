package com.xk72.proxy.http;

/**
 * HTTP helpers shared by the proxy and the model.
 */
public final class HttpUtils {

  private HttpUtils() {
  }

  /**
   * A URL scheme with no known default port.
   */
  public static class UnsupportedProtocolException extends Exception {

    /**
     * The message names the scheme, such as "Unsupported protocol: ftp".
     */
    public UnsupportedProtocolException(String protocol) {
      super("Unsupported protocol: " + protocol);
    }
  }
}
