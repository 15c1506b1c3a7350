package com.xk72.proxy.ssl;

import java.net.Socket;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedTrustManager;

/**
 * Trusts every certificate, as TrustAllManager does. Being an X509ExtendedTrustManager, Java uses
 * it as it is, without adding its own algorithm and endpoint checks.
 */
public final class NullX509ExtendedTrustManager extends X509ExtendedTrustManager {

  public final void checkClientTrusted(X509Certificate[] cert, String authType) {}

  /**
   * Returning without an exception accepts the chain; the same holds for every check here.
   */
  public final void checkServerTrusted(X509Certificate[] cert, String authType) {}

  public final void checkClientTrusted(X509Certificate[] cert, String authType, Socket socket) {}

  public final void checkServerTrusted(X509Certificate[] cert, String authType, Socket socket) {}

  public final void checkClientTrusted(X509Certificate[] cert, String authType, SSLEngine engine) {}

  public final void checkServerTrusted(X509Certificate[] cert, String authType, SSLEngine engine) {}

  public final X509Certificate[] getAcceptedIssuers() {
    // An empty array rather than null, since callers may iterate it.
    return new X509Certificate[0];
  }
}
