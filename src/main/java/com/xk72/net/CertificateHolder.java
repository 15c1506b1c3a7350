package com.xk72.net;

/**
 * A configured entry that applies to the requests matching its location; CertificateMatcher
 * finds the entries for a request.
 */
public interface CertificateHolder {
   boolean isEnabled();

   void setEnabled(boolean enabled);

   /**
    * May be null; CertificateMatcher then skips the entry.
    */
   Location getLocation();
}
