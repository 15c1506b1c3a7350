package com.xk72.net;

import java.util.Comparator;

/**
 * Orders location entries for display: by host, then port, protocol, path and query, ignoring
 * case; a missing part comes first, and an entry without a location before all others.
 */
public class LocationPatternComparator implements Comparator<CertificateHolder> {
   /**
    * Each part is wrapped so a missing value sorts before any text instead of throwing.
    */
   private static final Comparator<String> PART = Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER);
   /**
    * Ports compare as text, so "443" sorts before "80".
    */
   private static final Comparator<Location> LOCATION = Comparator.comparing(Location::getHost, PART)
         .thenComparing(Location::getPort, PART)
         .thenComparing(Location::getProtocol, PART)
         .thenComparing(Location::getPath, PART)
         .thenComparing(Location::getQuery, PART);

   @Override
   public int compare(final CertificateHolder a, final CertificateHolder b) {
      // A null location sorts first, but the holders themselves must not be null.
      return Comparator.nullsFirst(LOCATION).compare(a.getLocation(), b.getLocation());
   }
}
