package com.xk72.charles.gui.session.popups;

import com.xk72.charles.gui.find.AdvancedFindDialog;
import com.xk72.charles.gui.navigator.NavigatorBase;
import com.xk72.charles.gui.session.HostFilter;
import com.xk72.charles.model.Host;
import com.xk72.charles.model.ModelNode;

import java.awt.event.MouseEvent;

/**
 * Context menu for a host: sorting its paths and SSL proxying of an https host, then the common
 * items.
 */
public class HostPopupMenu extends AbstractModelNodePopupMenu {
    private final Host host;

    public HostPopupMenu(Host host, NavigatorBase<ModelNode> navigator, HostFilter focusManager, AdvancedFindDialog findDialog) {
        super(new ModelNode[]{host}, navigator, focusManager, findDialog);
        this.host = host;
    }

    protected void prepare(MouseEvent e) {
        // Host items are added before super.prepare, which appends the common ones.
        addSortMenu(host);
        // SSL proxying is offered only for an https host.
        if ("https".equals(host.getProtocol())) {
            addSslProxyingItem(host);
        }
        super.prepare(e);
    }
}
