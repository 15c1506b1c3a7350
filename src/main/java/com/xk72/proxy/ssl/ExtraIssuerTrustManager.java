/*
 * Wraps an existing X509 trust manager so that a server chain whose last certificate equals one of
 * the added certificates is accepted once each link's signature checks out, while other server
 * chains and all client checks go to the wrapped manager. addAcceptedIssuer appends to the list
 * and clears the cached issuer array. getAcceptedIssuers rebuilds that array on its next call as
 * the wrapped manager's issuers followed by the added ones.
 */
package com.xk72.proxy.ssl;

import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.X509TrustManager;

/**
 * A TrustManager that wraps the default TrustManager permitting the addition of optional
 * additional issuers.
 */
public final class ExtraIssuerTrustManager implements X509TrustManager {
  private X509TrustManager trustManager;
  /**
   * Null until the first addAcceptedIssuer call, so a fresh instance delegates every check.
   */
  private List<X509Certificate> extraIssuers;
  /**
   * Null whenever it must be rebuilt.
   */
  private X509Certificate[] cachedIssuers;

  public ExtraIssuerTrustManager(X509TrustManager trustManager) {
    this.trustManager = trustManager;
  }

  public final void checkClientTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
    trustManager.checkClientTrusted(x509Certificates, authType);
  }

  public final void checkServerTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
    // The last element is treated as the chain's root, and X509Certificate equality compares
    // encoded forms; an empty array throws ArrayIndexOutOfBoundsException here.
    X509Certificate certificate = x509Certificates[x509Certificates.length - 1];
    if (extraIssuers != null) {
      for (X509Certificate extraIssuer : extraIssuers) {
        if (certificate.equals(extraIssuer)) {
          // Each certificate must verify against the public key of the one after it, for example
          // [leaf, intermediate, root] checks leaf by intermediate, then intermediate by root; a
          // one-element chain runs no check.
          for (int i = 0; i < x509Certificates.length - 1; i++) {
            try {
              x509Certificates[i].verify(x509Certificates[i + 1].getPublicKey());
            } catch (GeneralSecurityException e) {
              throw new CertificateException("Certificate chain signature invalid", e);
            }
          }
          // A matched chain never reaches the wrapped manager, so its path and expiry checks do
          // not apply.
          return;
        }
      }
    }
    trustManager.checkServerTrusted(x509Certificates, authType);
  }

  public final X509Certificate[] getAcceptedIssuers() {
    if (cachedIssuers != null) {
      return cachedIssuers;
    }
    X509Certificate[] origIssuers = trustManager.getAcceptedIssuers();
    if (extraIssuers != null) {
      X509Certificate[] extra = (X509Certificate[]) extraIssuers.toArray(new X509Certificate[extraIssuers.size()]);
      X509Certificate[] joined = new X509Certificate[origIssuers.length + extra.length];
      System.arraycopy(origIssuers, 0, joined, 0, origIssuers.length);
      System.arraycopy(extra, 0, joined, origIssuers.length, extra.length);
      origIssuers = joined;
    }
    cachedIssuers = origIssuers;
    return cachedIssuers;
  }

  public final void addAcceptedIssuer(X509Certificate clientCrt) {
    if (clientCrt == null) {
      throw new NullPointerException("addAcceptedIssuer certificate was null");
    }
    if (extraIssuers == null) {
      extraIssuers = new ArrayList<X509Certificate>();
    }
    extraIssuers.add(clientCrt);
    // Clearing the cache makes the next getAcceptedIssuers include this certificate.
    cachedIssuers = null;
  }
}
