package com.xk72.net;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the configured entries whose location pattern covers a location. A part the pattern
 * leaves empty (or "*") matches anything; other parts are matched whole, with * and ? as
 * wildcards. Protocol and host ignore case.
 */
public final class CertificateMatcher {

   private CertificateMatcher() {
   }

   /**
    * The first entry, in list order, that covers the location; with enabledOnly false disabled
    * entries count too.
    */
   public static <T extends CertificateHolder> T findMatch(final Location location, final Collection<T> holders, final boolean enabledOnly) {
      if (holders != null) {
         for (final T holder : holders) {
            // An entry with a null location never matches.
            if ((holder.isEnabled() || !enabledOnly) && holder.getLocation() != null && covers(holder.getLocation(), location))
               return holder;
         }
      }
      return null;
   }

   public static <T extends CertificateHolder> T findMatch(final Location location, final Collection<T> holders) {
      return findMatch(location, holders, true);
   }

   public static boolean matches(final Location location, final Collection<? extends CertificateHolder> holders) {
      return findMatch(location, holders, true) != null;
   }

   /**
    * True when any entry, enabled or not, covers the location.
    */
   public static boolean contains(final Location location, final Collection<? extends CertificateHolder> holders) {
      return findMatch(location, holders, false) != null;
   }

   /**
    * Every enabled entry that covers the location, in list order.
    */
   public static <T extends CertificateHolder> List<T> findMatching(final Location location, final Collection<T> holders) {
      final List<T> result = new ArrayList<T>();
      if (holders != null) {
         for (final T holder : holders) {
            // Same test as findMatch, but always enabled-only, and every match is kept.
            if (holder.isEnabled() && holder.getLocation() != null && covers(holder.getLocation(), location))
               result.add(holder);
         }
      }
      return result;
   }

   /**
    * A location without a path reads as "/".
    */
   private static boolean covers(final Location pattern, final Location location) {
      // Protocol and host ignore case; port, path and query do not. A location without a query is
      // matched as the empty string.
      return part(pattern.getProtocol(), location.getProtocol(), true)
            && part(pattern.getHost(), location.getHost(), true)
            && part(pattern.getPort(), location.getPort(), false)
            && part(pattern.getPath(), location.getPath() != null ? location.getPath() : "/", false)
            && part(pattern.getQuery(), location.getQuery(), false);
   }

   private static boolean part(final String glob, final String value, final boolean ignoreCase) {
      // A null value is matched as "", so only a pattern that can match nothing, such as "**",
      // covers it.
      return glob == null || glob.length() == 0 || glob.equals("*")
            || toPattern(glob, ignoreCase).matcher(value != null ? value : "").matches();
   }

   /**
    * Each wildcard becomes a group, so a match tells what each one covered.
    */
   private static Pattern toPattern(final String glob, final boolean ignoreCase) {
      final StringBuilder sb = new StringBuilder();
      int start = 0;
      for (int i = 0; i < glob.length(); i++) {
         final char c = glob.charAt(i);
         if (c == '*' || c == '?') {
            // Literal text between wildcards is quoted: "*.example.com" becomes "(.*)" plus the
            // quoted ".example.com", so the dot stays literal.
            sb.append(Pattern.quote(glob.substring(start, i))).append(c == '*' ? "(.*)" : "(.)");
            start = i + 1;
         }
      }
      sb.append(Pattern.quote(glob.substring(start)));
      // DOTALL lets * and ? cover line breaks too. Callers use matches(), so the whole value must
      // fit.
      return Pattern.compile(sb.toString(), ignoreCase ? Pattern.DOTALL | Pattern.CASE_INSENSITIVE : Pattern.DOTALL);
   }

   /**
    * The location's path pattern; a location without a path covers every path ("*").
    */
   public static String getPath(final Location location) {
      return location.getPath() != null ? location.getPath() : "*";
   }

   public static Pattern pathPattern(final Location location) {
      // Never case-insensitive, as covers treats paths.
      return toPattern(getPath(location), false);
   }

   /**
    * What the trailing wildcard of the location's path covers in path: "/a/*" with "/a/b/c" gives
    * "b/c". Null when the path pattern does not end in * or does not match.
    */
   public static String remainingPath(final Location location, final Pattern pattern, final String path) {
      final Matcher m = pattern.matcher(path);
      // Groups follow the wildcards in order, so the last group belongs to the trailing *. With no
      // path, the pattern is "*" and the group is the whole path.
      return getPath(location).endsWith("*") && m.matches() ? m.group(m.groupCount()) : null;
   }

   /**
    * The fixed part of a path pattern: the text of rootPath before the trailing wildcard when
    * rootPath matches ("/a/*" with "/a/b" gives "/a/"), otherwise the pattern up to its first
    * wildcard.
    */
   public static String buildPath(final Location location, final String pathPattern, final String rootPath) {
      if (pathPattern.endsWith("*") && rootPath != null) {
         final Matcher m = toPattern(pathPattern, false).matcher(rootPath);
         if (m.matches())
            return rootPath.substring(0, m.start(m.groupCount()));
      }
      int i = pathPattern.indexOf('*');
      final int q = pathPattern.indexOf('?');
      if (q != -1 && (i == -1 || q < i))
         i = q;
      return i != -1 ? pathPattern.substring(0, i) : pathPattern;
   }

   public static String getRootedPath(final Location location, final String rootPath) {
      // A location without a path gives "" here, as "*" has no fixed part.
      return buildPath(location, getPath(location), rootPath);
   }
}
