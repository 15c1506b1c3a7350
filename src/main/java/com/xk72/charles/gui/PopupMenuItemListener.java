/*
 * Turns a toggle button into a popup trigger: each time the button becomes selected, a fresh menu
 * from the provider is shown below it. A PopupMenuDeselector built with this listener is added to
 * that menu, and the button is kept in a package-visible field. Deselection events are ignored.
 */
package com.xk72.charles.gui;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;

final class PopupMenuItemListener implements ItemListener
{
    private PopupMenuProvider menuFactory;
    final JToggleButton toggleButton;
    private CharlesToolbar toolbar;
    
    PopupMenuItemListener(final CharlesToolbar toolbar, final PopupMenuProvider menuFactory, final JToggleButton toggleButton) {
        this.menuFactory = menuFactory;
        this.toggleButton = toggleButton;
    }
    
    @Override
    public final void itemStateChanged(final ItemEvent itemEvent) {
        if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
            // A new menu is built on each selection and shown at the source's lower left corner.
            final JPopupMenu popupMenu = this.menuFactory.createPopupMenu();
            popupMenu.show((Component)itemEvent.getSource(), 0, ((Component)itemEvent.getSource()).getHeight());
            // The menu is new on every selection, so this listener is added once per menu and not
            // accumulated on one menu.
            popupMenu.addPopupMenuListener(new PopupMenuDeselector(this));
        }
    }
}
