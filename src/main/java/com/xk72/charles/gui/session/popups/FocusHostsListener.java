/*
 * Keeps the focus host list in step with a checkbox menu item for a fixed set of hosts. On
 * selection each host becomes a Location built from its protocol, host name and actual port, which
 * is either re-enabled or added. On deselection the pattern matching each host is removed. After
 * either branch the popup menu's focus manager is refreshed from the edited host list and the
 * configuration is saved, in that order.
 */
package com.xk72.charles.gui.session.popups;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.FocusConfiguration;
import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.lib.DefaultLocationMatch;
import com.xk72.charles.model.Host;
import com.xk72.net.CertificateHolder;
import com.xk72.net.CertificateMatcher;
import com.xk72.net.Location;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class FocusHostsListener implements ItemListener {
  private Host[] hosts;
  private AbstractModelNodePopupMenu menu;

  FocusHostsListener(AbstractModelNodePopupMenu menu, Host[] hosts) {
    this.menu = menu;
    this.hosts = hosts;
  }
  public final void itemStateChanged(ItemEvent e) {
    FocusConfiguration focusConfig = CharlesContext.getInstance().getConfiguration().getFocusConfiguration();
    if (e.getStateChange() == ItemEvent.SELECTED) {
      for (Host host : hosts) {
        LocationPatternConfiguration lpc = focusConfig.getHosts();
        Location location = new Location(host.getProtocol(), host.getHostName(), host.getActualPort(), null, null);

        enableOrAddLocation(lpc, location);
      }
    } else { // DESELECTED
      for (Host host : hosts) {
        LocationPatternConfiguration lpc = focusConfig.getHosts();
        Location location = new Location(host.getProtocol(), host.getHostName(), host.getActualPort(), null, null);

        removeLocation(lpc, location);
      }
    }
    // Runs after both branches, so the focus manager sees the edited list before the configuration
    // is written out.
    menu.focusManager.updateHosts(focusConfig.getHosts());
    CharlesContext.getInstance().saveConfig();
  }
  /**
   * Asks CertificateMatcher for a pattern covering the location, passing false as given. The found
   * entry is reused only when it is disabled and holds exactly this location.
   */
  private static void enableOrAddLocation(LocationPatternConfiguration lpc, Location location) {
    CertificateHolder ch = CertificateMatcher.findMatch(location, lpc.getLocationPatterns(), false);
    if (ch != null && !ch.isEnabled()) { // Re-enable a disabled entry for exactly this location
      if (ch.getLocation() != null) {
        if (ch.getLocation().equals(location)) {
          ch.setEnabled(true);
          return;
        }
      }
    }
    // Reached when nothing matched, when the match was already enabled, or when it matched through
    // a different location. In each of these cases a new exact entry is appended.
    lpc.add(new DefaultLocationMatch(location));
  }
  /**
   * Removes only the single entry that findMatch returns, which may be a broader pattern covering
   * the host. If no pattern covers the location, the list is left unchanged.
   */
  private static void removeLocation(LocationPatternConfiguration lpc, Location location) {
    CertificateHolder ch = CertificateMatcher.findMatch(location, lpc.getLocationPatterns(), false);
    if (ch != null) {
      lpc.remove(ch);
    }
  }
}
