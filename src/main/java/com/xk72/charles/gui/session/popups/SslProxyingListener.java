/*
 * Toggles SSL proxying for one location from a checkbox menu item. It relabels the item so the
 * text names the action the next click takes: checking calls selectLocation and the item then
 * reads as a disable action, while unchecking calls deselectLocation and the item then reads as an
 * enable action.
 */
package com.xk72.charles.gui.session.popups;

import com.xk72.charles.ssl.SslProxyingLocations;
import com.xk72.net.Location;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBoxMenuItem;

final class SslProxyingListener implements ItemListener {
  private SslProxyingLocations sslProxying;
  private Location location;
  private JCheckBoxMenuItem item;
  private AbstractModelNodePopupMenu menu;

  SslProxyingListener(AbstractModelNodePopupMenu menu, SslProxyingLocations sslProxying, Location location, JCheckBoxMenuItem item) {
    this.sslProxying = sslProxying;
    this.location = location;
    this.item = item;
  }
  public final void itemStateChanged(ItemEvent e) {
    if (e.getStateChange() == ItemEvent.SELECTED) {
      sslProxying.selectLocation(location);
      item.setText("Disable SSL Proxying");
    } else {
      sslProxying.deselectLocation(location);
      item.setText("Enable SSL Proxying");
    }
  }
}
