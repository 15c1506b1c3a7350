/*
 * Builds the View Request As and View Response As submenus, with one check item for each viewer
 * content type. The PROTOBUF item gets ViewAsTypeAction with its details dialog, and every other
 * type gets SimpleViewAsTypeAction. The check marks are not updated when an action runs. Instead,
 * each time the menu opens, the listener reads the stored config for the side chosen by mode and
 * ticks only the item matching its type.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager$ViewerContentTypeConfig;
import com.xk72.charles.model.Transaction;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class ViewAsTypeMenu extends JMenu {

  public static JMenuItem createRequestMenu(final TransactionHolder holder) {
    // Mode 1 has bit 1 set, so it selects the request property, and mode 2 selects the response
    // property.
    return new ViewAsTypeMenu(holder, 1, "View Request As");
  }

  public static JMenuItem createResponseMenu(final TransactionHolder holder) {
    return new ViewAsTypeMenu(holder, 2, "View Response As");
  }

  private ViewAsTypeMenu(final TransactionHolder holder, final int mode, final String text) {
    super(text);

    // The array is indexed by ordinal so the menu listener can reach the item for any type
    // directly.
    final JCheckBoxMenuItem[] items = new JCheckBoxMenuItem[TransactionViewer.ViewerContentType.values().length];
    for (final TransactionViewer.ViewerContentType type : TransactionViewer.ViewerContentType.values()) {
      final JCheckBoxMenuItem check = new JCheckBoxMenuItem();
      if (type == TransactionViewer.ViewerContentType.PROTOBUF) {
        check.setAction(new ViewAsTypeAction(holder, mode, type));
      } else {
        check.setAction(new SimpleViewAsTypeAction(holder, mode, type));
      }

      items[type.ordinal()] = check;
      add(check);
    }
    
    addMenuListener(new MenuListener() {
      public final void menuCanceled(final MenuEvent e) {}
      public final void menuDeselected(final MenuEvent e) {}
      public final void menuSelected(final MenuEvent e) {
        // set the menu based on the current type
        for (final TransactionViewer.ViewerContentType type : TransactionViewer.ViewerContentType.values()) {
          // The marks are recomputed on every opening because the holder's transaction and its
          // stored property can change between openings.
          items[type.ordinal()].setSelected(isTypeActive(holder, mode, type));
        }
      }
    });
  }

  private static boolean isTypeActive(final TransactionHolder holder, final int mode, final TransactionViewer.ViewerContentType type) {
    final Transaction t = holder.getTransaction();
    // With no transaction, or with no stored config for this side, every item is left unticked.
    if (t == null) return false;

    TransactionViewerContentTypeManager$ViewerContentTypeConfig config;
    if ((mode & 1) != 0) {
      config = (TransactionViewerContentTypeManager$ViewerContentTypeConfig) t.getProperty("com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager.REQUEST_VIEWER_CONTENT_TYPE_PROPERTY");
    } else {
      config = (TransactionViewerContentTypeManager$ViewerContentTypeConfig) t.getProperty("com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager.RESPONSE_VIEWER_CONTENT_TYPE_PROPERTY");
    }

    return config != null && config.getType() == type;
  }

}
