package com.xk72.charles.gui.session.popups;

import com.xk72.charles.gui.find.AdvancedFindDialog;
import com.xk72.charles.gui.navigator.NavigatorBase;
import com.xk72.charles.gui.session.HostFilter;
import com.xk72.charles.model.ModelNode;

/**
 * Context menu for several nodes at once: the common items, acting on all of them.
 */
public class MultipleNodePopupMenu extends AbstractModelNodePopupMenu {

    public MultipleNodePopupMenu(ModelNode[] nodes, NavigatorBase<ModelNode> navigator, HostFilter focusManager, AdvancedFindDialog findDialog) {
        // Only the common items: several nodes give no tool location, and Diff appears for exactly
        // two.
        super(nodes, navigator, focusManager, findDialog);
    }
}
