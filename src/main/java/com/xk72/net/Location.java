package com.xk72.net;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Objects;

/**
 * A location pattern: protocol, host, port, path and query, each of them optional. Host, port,
 * path and query may hold the wildcards * and ?; a missing part matches anything (see
 * CertificateMatcher).
 */
@XStreamAlias("location")
public class Location {
   private String protocol;
   private String host;
   private String port;
   private String path;
   private String query;

   public Location() {
   }

   /**
    * Parses the pattern form "[protocol://]host[:port][/path][?query]", the form toString gives.
    */
   public Location(final String pattern) {
      String s = pattern.trim();
      int i;
      if ((i = s.indexOf("://")) != -1) {
         protocol = emptyToNull(s.substring(0, i));
         s = s.substring(i + 3);
      }
      if ((i = s.indexOf('?')) != -1) {
         query = emptyToNull(s.substring(i + 1));
         s = s.substring(0, i);
      }
      if ((i = s.indexOf('/')) != -1) {
         // The path keeps its leading '/': "h/" gives path "/".
         path = s.substring(i);
         s = s.substring(0, i);
      }
      // The last colon outside an IPv6 literal's brackets starts the port.
      if ((i = s.lastIndexOf(':')) != -1 && i > s.indexOf(']')) {
         // "[::1]:8080" gives port 8080. In "[::1]" alone the last colon is inside the brackets,
         // so there is no port.
         port = emptyToNull(s.substring(i + 1));
         s = s.substring(0, i);
      }
      host = emptyToNull(s);
   }

   public Location(final String host, final String port) {
      this(null, host, port, null, null);
   }

   public Location(final String protocol, final String host, final int port) {
      this(protocol, host, port, null, null);
   }

   public Location(final String protocol, final String host, final int port, final String path) {
      this(protocol, host, port, path, null);
   }

   /**
    * A port of -1 or 0 (unset) leaves the port open.
    */
   public Location(final String protocol, final String host, final int port, final String path, final String query) {
      this(protocol, host, port > 0 ? String.valueOf(port) : null, path, query);
   }

   public Location(final String protocol, final String host, final String port, final String path, final String query) {
      this.protocol = protocol;
      this.host = host;
      this.port = port;
      this.path = path;
      this.query = query;
   }

   /**
    * Parses a full URL; text that is not one (such as "localhost:8080/x") falls back to the
    * pattern form.
    */
   public static Location parseURL(final String url) {
      try {
         final URL u = new URL(url);
         // URL reports a missing port as -1, which becomes null; an empty host or path becomes
         // null too.
         return new Location(u.getProtocol(), emptyToNull(u.getHost()), u.getPort(), emptyToNull(u.getPath()), u.getQuery());
      } catch (MalformedURLException e) {
         return new Location(url);
      }
   }

   private static String emptyToNull(final String s) {
      return s != null && s.length() > 0 ? s : null;
   }

   public String getProtocol() {
      return protocol;
   }

   public String getHost() {
      return host;
   }

   public String getPort() {
      return port;
   }

   public String getPath() {
      return path;
   }

   public String getQuery() {
      return query;
   }

   @Override
   public int hashCode() {
      // Parts are compared case-sensitively: "Example.com" and "example.com" are different
      // locations, though both cover the same hosts.
      return Objects.hash(protocol, host, port, path, query);
   }

   @Override
   public boolean equals(final Object obj) {
      if (this == obj)
         return true;
      if (!(obj instanceof Location))
         return false;
      final Location other = (Location) obj;
      return Objects.equals(protocol, other.protocol) && Objects.equals(host, other.host) && Objects.equals(port, other.port)
            && Objects.equals(path, other.path) && Objects.equals(query, other.query);
   }

   @Override
   public String toString() {
      final StringBuilder sb = new StringBuilder();
      if (protocol != null)
         sb.append(protocol).append("://");
      // An open host prints as "*".
      sb.append(host != null ? host : "*");
      if (port != null)
         sb.append(':').append(port);
      if (path != null) {
         // A path given without '/' still prints with one: host h and path "a" give "h/a".
         if (!path.startsWith("/"))
            sb.append('/');
         sb.append(path);
      }
      if (query != null)
         sb.append('?').append(query);
      return sb.toString();
   }
}
