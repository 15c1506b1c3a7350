package com.xk72.charles.gui.session.popups;

import com.xk72.charles.gui.find.AdvancedFindDialog;
import com.xk72.charles.gui.navigator.NavigatorBase;
import com.xk72.charles.gui.session.HostFilter;
import com.xk72.charles.gui.transaction.actions.PathComposeAction;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Path;

import java.awt.event.MouseEvent;

/**
 * Context menu for a path: composing a request for it and sorting its children, then the common
 * items.
 */
public class PathPopupMenu extends AbstractModelNodePopupMenu {
    private final Path path;

    public PathPopupMenu(Path path, NavigatorBase<ModelNode> navigator, HostFilter focusManager, AdvancedFindDialog findDialog) {
        super(new ModelNode[]{path}, navigator, focusManager, findDialog);
        this.path = path;
    }

    protected void prepare(MouseEvent e) {
        // Added before super.prepare, so the path's own items head the menu.
        add(new PathComposeAction(path));
        // Appears only when the navigator is the structure tree.
        addSortMenu(path);
        super.prepare(e);
    }
}
