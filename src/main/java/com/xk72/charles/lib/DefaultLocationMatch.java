/*
 * Pairs a Location with an enabled flag as a value object serialised under the alias
 * locationMatch, with equality and hashing over both fields. Instances are built from a Location,
 * from a host and port, or through the deprecated constructors from a pattern string that
 * setPattern turns into a Location.
 */
package com.xk72.charles.lib;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.xk72.net.CertificateHolder;
import com.xk72.net.Location;
import com.xk72.util.EqualsHashCode;
import com.xk72.util.ValueBean;

@XStreamAlias("locationMatch")
@ValueBean
@EqualsHashCode
public class DefaultLocationMatch implements CertificateHolder, Cloneable {
   private Location location;
   private boolean enabled = true;

   public DefaultLocationMatch() {
   }

   public DefaultLocationMatch(final Location location) {
      this.location = location;
   }

   public DefaultLocationMatch(final Location location, final boolean enabled) {
      this.location = location;
      this.enabled = enabled;
   }

   public DefaultLocationMatch(final String host, final String port) {
      this.location = new Location(host, port);
   }

   @Deprecated
   public DefaultLocationMatch(final String pattern) {
      setPattern(pattern);
   }

   @Deprecated
   public DefaultLocationMatch(final String pattern, final boolean enabled) {
      this.enabled = enabled;
      setPattern(pattern);
   }

   @Override
   public DefaultLocationMatch clone() {
      try {
         // Object.clone copies fields shallowly, so the clone shares the same Location instance
         // with the original.
         return (DefaultLocationMatch) super.clone();
      } catch (CloneNotSupportedException ex) {
         throw new IllegalStateException(ex);
      }
   }

   @Deprecated
   public String getPattern() {
      // Always returns null, since the pattern string is not kept once setPattern has converted
      // it.
      return null;
   }

   @Deprecated
   public void setPattern(final String pattern) {
      // A null pattern leaves the current location unchanged.
      if (pattern != null)
         this.location = new Location(pattern);
   }

   @Override
   public boolean isEnabled() {
      return enabled;
   }

   @Override
   public void setEnabled(final boolean enabled) {
      this.enabled = enabled;
   }

   @Override
   public Location getLocation() {
      return location;
   }

   public void setLocation(final Location location) {
      this.location = location;
   }

   @Override
   public int hashCode() {
      final int prime = 31;
      int result = 1;
      // 1231 and 1237 are the values Boolean.hashCode uses for true and false. For example, an
      // enabled match with no location hashes to 31 * (31 + 1231) = 39122.
      result = prime * result + (enabled ? 1231 : 1237);
      result = prime * result + ((location == null) ? 0 : location.hashCode());
      return result;
   }

   @Override
   public boolean equals(final Object obj) {
      if (this == obj)
         return true;
      if (obj == null)
         return false;
      // Because classes are compared exactly, a subclass instance never equals a
      // DefaultLocationMatch, which keeps equals symmetric.
      if (getClass() != obj.getClass())
         return false;
      final DefaultLocationMatch other = (DefaultLocationMatch) obj;
      if (enabled != other.enabled)
         return false;
      if (location == null) {
         if (other.location != null)
            return false;
      } else if (!location.equals(other.location))
         return false;
      return true;
   }
}
