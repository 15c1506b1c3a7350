/*
 * Builds the tools popup as checkbox items, proxy tools first and user tools after a separator.
 * Each call creates a new menu. Tools that don't support activation are left out. Tools that
 * support it but can't currently be activated appear disabled.
 */
package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.tools.lib.CharlesTool;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;

final class ToolsMenuProvider implements PopupMenuProvider {

  private CharlesContext context;
  private CharlesToolbar toolbar;

  ToolsMenuProvider(CharlesToolbar toolbar, CharlesContext context) {
    this.context = context;
  }

  @Override
  public final JPopupMenu createPopupMenu() {
    JPopupMenu result = new JPopupMenu();
    List<CharlesTool> tools = new ArrayList<CharlesTool>();
    tools.addAll(this.context.getProxyTools());
    // A null entry marks the boundary between proxy tools and user tools.
    tools.add(null);
    tools.addAll(this.context.getUserTools());
    boolean separated = false;
    // The separator is added lazily, before the first shown user tool. If no user tool supports
    // activation, no separator appears.
    for (CharlesTool tool : tools) {
      if (tool == null) separated = true;
      else {
        if (tool.isSupportsActivate()) {
          JCheckBoxMenuItem mi = new JCheckBoxMenuItem(tool.getName());
          // Only activatable tools get a listener, after their selection is set. Setting the
          // selection first means building the menu fires no activation.
          if (tool.isActivatable()) {
            mi.setSelected(tool.isActive());
            mi.addItemListener(new ToolItemListener(this, tool));
          }
          else mi.setEnabled(false);
          if (separated) {
            result.addSeparator();
            separated = false;
          }
          result.add(mi);
        }
      }
    }
    return result;
  }

}
