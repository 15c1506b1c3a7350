/*
 * Context menu for one tab, offering Close, Close Others and Close All. Each action calls back
 * into the owning TabbedDesktopPane to remove the given frame, every other frame, or all frames.
 */
package com.xk72.charles.gui.lib;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;

class TabbedDesktopPane$TabPopupMenu extends JPopupMenu {

    final TabbedDesktopPane pane;

    public TabbedDesktopPane$TabPopupMenu(final TabbedDesktopPane pane, final BaseFrame frame) {
        super();
        this.pane = pane;
        // The frame is captured when the menu is built, so every action targets the tab the menu
        // was opened for.
        add(new AbstractAction("Close") {
            public void actionPerformed(ActionEvent e) {
                pane.removeFrame(frame);
            }
        });
        add(new AbstractAction("Close Others") {
            public void actionPerformed(ActionEvent e) {
                pane.closeOthers(frame);
            }
        });
        add(new AbstractAction("Close All") {
            public void actionPerformed(ActionEvent e) {
                pane.closeAll();
            }
        });
    }
}
