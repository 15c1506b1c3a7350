package com.xk72.charles.ssl;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.lib.DefaultLocationMatch;
import com.xk72.net.CertificateHolder;
import com.xk72.net.CertificateMatcher;
import com.xk72.net.Location;

/**
 * The locations whose SSL traffic the proxy decrypts, from the proxy settings. Selecting a
 * location also switches SSL proxying on; each change is applied to the proxy and saved.
 */
public class SslProxyingLocations {

    private final CharlesContext context = CharlesContext.getInstance();

    /**
     * True while SSL proxying is on and an enabled location covers this one.
     */
    public boolean isSelectingLocation(Location location) {
        // The switch is checked first, so while SSL proxying is off no location counts as
        // selected, whatever the list holds.
        ProxyConfiguration proxyConfiguration = context.getConfiguration().getProxyConfiguration();
        return proxyConfiguration.isDecryptSSL() && CertificateMatcher.matches(location, proxyConfiguration.getSSLLocations().getLocationPatterns());
    }

    /**
     * Only an entry for exactly this location is enabled again. A location covered only by a
     * broader pattern gets its own entry. SSL proxying is switched on, so the selection also shows
     * in isSelectingLocation.
     */
    public void selectLocation(Location location) {
        ProxyConfiguration proxyConfiguration = context.getConfiguration().getProxyConfiguration();
        LocationPatternConfiguration locations = proxyConfiguration.getSSLLocations();
        CertificateHolder existing = CertificateMatcher.findMatch(location, locations.getLocationPatterns(), false);
        if (existing != null && location.equals(existing.getLocation())) {
            existing.setEnabled(true);
        } else {
            locations.add(new DefaultLocationMatch(location));
        }
        proxyConfiguration.setDecryptSSL(true);
        apply();
    }

    /**
     * Removes every entry that covers the location.
     */
    public void deselectLocation(Location location) {
        LocationPatternConfiguration locations = context.getConfiguration().getProxyConfiguration().getSSLLocations();
        CertificateHolder match;
        // findMatch is asked again after each removal, so overlapping entries that cover the
        // location all go. The loop ends only when none is left.
        while ((match = CertificateMatcher.findMatch(location, locations.getLocationPatterns(), false)) != null) {
            locations.remove(match);
        }
        apply();
    }

    /**
     * The running proxy is updated before the settings are saved.
     */
    private void apply() {
        context.getProxyManager().updateSSLProxying();
        context.saveConfig();
    }
}
