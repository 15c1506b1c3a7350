/*
 * Chooses the ThrottleConfig for a connection using an optional list of host rules. With no rules,
 * every connection gets the configured throttle when it is enabled, and otherwise the shared
 * default config. With rules, only connections whose host name or IP address matches a rule get
 * the configured throttle, and the rest get the default. activeThrottle caches the choice for
 * non-matching connections and is recomputed by each setter that can change it.
 */
package com.xk72.proxy.throttle;

import com.xk72.net.CertificateHolder;
import com.xk72.net.CertificateMatcher;
import com.xk72.net.Location;
import com.xk72.proxy.ConnectionEndpoint;
import com.xk72.proxy.ProxySettings;
import com.xk72.proxy.server.ThrottlingProxy;
import com.xk72.throttle.ThrottleConfig;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;

public abstract class HostThrottleProxy extends ThrottlingProxy
{
   /**
    * Default-constructed config shared by all instances, used wherever the configured throttle
    * does not apply.
    */
   private static final ThrottleConfig unlimitedThrottle = new ThrottleConfig();

   private List<? extends CertificateHolder> hostRules;
   private ThrottleConfig activeThrottle = unlimitedThrottle;

   @Override
   protected final ThrottleConfig selectThrottle(String protocol, InetAddress address, String host, int port)
   {
      // The host name is tried first, then the numeric address if one is given; a match on either
      // returns the configured throttle itself.
      if (hostRules != null) {
         if (matchesHostRule(protocol, host, port))
            return throttle;
         else if (address != null)
            if (matchesHostRule(protocol, address.getHostAddress(), port))
               return throttle;
            else
               return activeThrottle;
         else
            return activeThrottle;
      } else
         return activeThrottle;
   }

   @Override
   protected final ConnectionEndpoint connectThroughProxy(String protocol, String destinationHost,
                                        int destinationPort, ProxySettings settings) throws IOException
   {
      // The throttle is chosen by the final destination with no address, so only its host name can
      // match, while the connection itself goes to the proxy given in settings.
      ThrottleConfig selectedSetting = selectThrottle(protocol, null, destinationHost, destinationPort);
      return connect(settings.getInetAddress(), settings.getHost(), settings.getPort(), selectedSetting);
   }

   @Override
   public final void setEnabled(boolean enabled)
   {
      super.setEnabled(enabled);
      updateActiveThrottle();
   }

   @Override
   public final void setThrottle(ThrottleConfig throttle)
   {
      super.setThrottle(throttle);
      updateActiveThrottle();
   }

   public final void setHostRules(List<? extends CertificateHolder> hostRules)
   {
      this.hostRules = hostRules;
      updateActiveThrottle();
   }

   private void updateActiveThrottle()
   {
      if ((this.throttle == null) || (!this.throttle.isEnabled()))
      {
         this.activeThrottle = unlimitedThrottle;
      } else
      if (hostRules == null)
      {
         this.activeThrottle = this.throttle;
      } else
      {
         this.activeThrottle = unlimitedThrottle;
      }
   }

   private boolean matchesHostRule(String protocol, String host, int port)
   {
      return CertificateMatcher.matches(new Location(protocol, host, port), hostRules);
   }
}
