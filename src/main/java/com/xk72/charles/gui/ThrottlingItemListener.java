/*
 * Turns clicks on the throttling toggle into proxy manager calls. Selecting the button turns
 * throttling on, and any other state change turns it off.
 */
package com.xk72.charles.gui;

import com.xk72.charles.ProxyManager;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ThrottlingItemListener implements ItemListener {

  private ProxyManager proxyManager;
  private CharlesToolbar toolbar;
  
  ThrottlingItemListener(CharlesToolbar toolbar, ProxyManager proxyManager) {
    this.proxyManager = proxyManager;
  }
  
  public final void itemStateChanged(ItemEvent e) {
    if (e.getStateChange() == ItemEvent.SELECTED) {
      // When throttling is already on, for example because the state listener selected the button
      // after a change elsewhere, no second setThrottling(true) call is made.
      if (!this.proxyManager.isThrottling())
        this.proxyManager.setThrottling(true);
    }
    else this.proxyManager.setThrottling(false);
  }
  
}
