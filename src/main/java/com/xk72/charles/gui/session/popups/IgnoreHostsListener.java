/*
 * Adds or removes the popup menu's ignore locations in the recording configuration's ignore-host
 * list as its menu item is checked or unchecked. On deselection, entries are stripped only when
 * the menu reports the node as ignored.
 */
package com.xk72.charles.gui.session.popups;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.lib.DefaultLocationMatch;
import com.xk72.net.Location;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class IgnoreHostsListener implements ItemListener {
  private AbstractModelNodePopupMenu menu;

  IgnoreHostsListener(AbstractModelNodePopupMenu menu) {
    this.menu = menu;
  }
  public final void itemStateChanged(ItemEvent e) {
    if (e.getStateChange() == ItemEvent.SELECTED) {
      LocationPatternConfiguration lpc = CharlesContext.getInstance().getConfiguration()
          .getRecordingConfiguration().getIgnoreHosts();
      for (Location l : menu.getIgnoreKey()) {
        DefaultLocationMatch dlm = new DefaultLocationMatch(l);
        // An entry is added only when contains finds no equal one. Before adding, the disabled
        // form of the same entry is removed, so the list does not hold both an enabled and a
        // disabled copy.
        if (!lpc.contains(dlm)) {
          dlm.setEnabled(false);
          lpc.remove(dlm);
          dlm.setEnabled(true);
          lpc.add(dlm);
        }
      }
    } else { // DESELECTED
      if (menu.isIgnored()) {
        LocationPatternConfiguration lpc = CharlesContext.getInstance().getConfiguration()
            .getRecordingConfiguration().getIgnoreHosts();
        for (Location l : menu.getIgnoreKey()) {
          // Equality takes the enabled flag into account, so two passes are needed. Each pass
          // loops until remove returns false, so duplicates are dropped too.
          DefaultLocationMatch dlm = new DefaultLocationMatch(l);
          while (lpc.getLocationPatterns().remove(dlm)) {} // Remove any enabled entries
          dlm.setEnabled(false); // Now remove any disabled
          while (lpc.getLocationPatterns().remove(dlm)) {}
        }
      }
    }
  }
}
