/*
 * Builds a context menu for one or more session nodes from scratch on each show call: removeAll
 * clears the earlier items, prepare adds new ones, and the menu then pops up at the mouse
 * position. prepare adds, in order, Focus for selections made only of hosts, Ignore, one check
 * item per location tool, then the view switch, the transaction actions, Find and Clear.
 * Subclasses override prepare to add their own items first and then call it. The package-private
 * helpers at the end work on the single node's location for the tool items.
 */
package com.xk72.charles.gui.session.popups;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.gui.find.AdvancedFindDialog;
import com.xk72.charles.gui.navigator.NavigatorBase;
import com.xk72.charles.gui.session.HostFilter;
import com.xk72.charles.gui.session.model.AbstractSessionModel;
import com.xk72.charles.gui.session.trees.SessionStructureTreeModel;
import com.xk72.charles.gui.transaction.actions.AdvancedRepeatAction;
import com.xk72.charles.gui.transaction.actions.CopyURLsAction;
import com.xk72.charles.gui.transaction.actions.DiffAction;
import com.xk72.charles.gui.transaction.actions.ExportAction;
import com.xk72.charles.gui.transaction.actions.PublishAction;
import com.xk72.charles.gui.transaction.actions.RepeatAction;
import com.xk72.charles.gui.transaction.actions.RepeatAndValidateAction;
import com.xk72.charles.gui.transaction.actions.SaveTransactionsAction;
import com.xk72.charles.gui.transaction.actions.SwitchSequenceNavigatorAction;
import com.xk72.charles.gui.transaction.actions.SwitchStructureNavigatorAction;
import com.xk72.charles.gui.transaction.actions.ValidateAction;
import com.xk72.charles.lib.DefaultLocationMatch;
import com.xk72.charles.model.Host;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.ModelNodeComparator;
import com.xk72.charles.ssl.SslProxyingLocations;
import com.xk72.charles.tools.LocationSelectingTool;
import com.xk72.charles.tools.LocationUsingTool;
import com.xk72.charles.tools.lib.CharlesTool;
import com.xk72.net.Location;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Context menu for session nodes, built afresh each time it is shown: focus, ignore and the tools
 * for the nodes' location, then the actions on their transactions. Subclasses add the items of
 * one kind of node before these.
 */
public abstract class AbstractModelNodePopupMenu extends JPopupMenu {
    protected final ModelNode[] nodes;
    protected final NavigatorBase<ModelNode> navigator;
    final HostFilter focusManager;
    protected final AdvancedFindDialog findDialog;

    /**
     * The navigator, focus manager and find dialog may be null where the menu is not in a session
     * frame; their items are then left out.
     */
    protected AbstractModelNodePopupMenu(ModelNode[] nodes, NavigatorBase<ModelNode> navigator, HostFilter focusManager, AdvancedFindDialog findDialog) {
        this.nodes = nodes;
        this.navigator = navigator;
        this.focusManager = focusManager;
        this.findDialog = findDialog;
    }

    public void show(MouseEvent e) {
        // Clearing first stops items from an earlier showing from piling up.
        removeAll();
        prepare(e);
        show(e.getComponent(), e.getX(), e.getY());
    }

    protected void prepare(MouseEvent e) {
        List<Host> hosts = new ArrayList<Host>();
        for (ModelNode node : nodes) {
            if (node instanceof Host) {
                hosts.add((Host) node);
            }
        }
        // Focus appears only when a focus manager exists and every node is a host. It is checked
        // only if every host already matches; with two hosts of which one matches, it is
        // unchecked.
        if (focusManager != null && !hosts.isEmpty() && hosts.size() == nodes.length) {
            boolean focused = true;
            for (Host host : hosts) {
                focused &= focusManager.matches(host);
            }
            addCheckItem("Focus", focused).addItemListener(new FocusHostsListener(this, hosts.toArray(new Host[hosts.size()])));
        }
        // Ignore is offered whenever at least one node has a location.
        if (!getIgnoreKey().isEmpty()) {
            addCheckItem("Ignore", isIgnored()).addItemListener(new IgnoreHostsListener(this));
        }
        // Tool items need a single node that has a location. With several nodes getNodeLocation
        // returns null and the items are skipped.
        Location location = getNodeLocation();
        if (location != null) {
            // Proxy tools are listed first, then user tools. A tool that is neither a selecting
            // nor a using tool gets no item.
            List<CharlesTool> tools = new ArrayList<CharlesTool>(CharlesContext.getInstance().getProxyTools());
            tools.addAll(CharlesContext.getInstance().getUserTools());
            for (CharlesTool tool : tools) {
                if (tool instanceof LocationSelectingTool) {
                    LocationSelectingTool selecting = (LocationSelectingTool) tool;
                    addCheckItem(selecting.getName(), selecting.isSelectingLocation(location)).addItemListener(new LocationSelectingListener(this, selecting));
                } else if (tool instanceof LocationUsingTool) {
                    LocationUsingTool using = (LocationUsingTool) tool;
                    addCheckItem(using.getName() + "\u2026", using.isUsingLocation(location)).addItemListener(new LocationUsingListener(this, using));
                }
            }
        }
        addSeparator();
        if (navigator != null) {
            // Offers a switch to the other view: the structure switch when the navigator's host is
            // a sequence model, and the sequence switch otherwise.
            add(navigator.getHost() instanceof AbstractSessionModel ? new SwitchStructureNavigatorAction(nodes, navigator) : new SwitchSequenceNavigatorAction(nodes, navigator));
        }
        add(new CopyURLsAction(nodes));
        add(new RepeatAction(nodes));
        add(new AdvancedRepeatAction(nodes));
        add(new ValidateAction(nodes));
        add(new RepeatAndValidateAction(nodes));
        add(new ExportAction(nodes));
        add(new SaveTransactionsAction(nodes));
        add(new PublishAction(nodes));
        // Diff is offered only for exactly two nodes.
        if (nodes.length == 2) {
            add(new DiffAction(nodes));
        }
        if (findDialog != null) {
            add(new JMenuItem("Find in\u2026")).addActionListener(ev -> findDialog.showFor(nodes));
        }
        addSeparator();
        // Calls remove on each node in the menu.
        add(new JMenuItem("Clear")).addActionListener(ev -> {
            for (ModelNode node : nodes) {
                node.remove();
            }
        });
    }

    protected final JCheckBoxMenuItem addCheckItem(String text, boolean selected) {
        JCheckBoxMenuItem item = new JCheckBoxMenuItem(text, selected);
        add(item);
        return item;
    }

    /**
     * Turns SSL proxying of the host on or off.
     */
    protected final void addSslProxyingItem(Host host) {
        // The location carries only the host name and the actual port; its other parts are null.
        Location location = new Location(null, host.getHostName(), host.getActualPort(), null, null);
        SslProxyingLocations sslProxying = new SslProxyingLocations();
        boolean selected = sslProxying.isSelectingLocation(location);
        // The label names the opposite of the current state, while the check mark shows the
        // current state.
        JCheckBoxMenuItem item = addCheckItem(selected ? "Disable SSL Proxying" : "Enable SSL Proxying", selected);
        item.addItemListener(new SslProxyingListener(this, sslProxying, location, item));
    }

    /**
     * Sorts the node's children in the structure tree; nothing outside it.
     */
    protected final void addSortMenu(ModelNode node) {
        // No Sort menu is added without a navigator, or when its host is not the structure tree
        // model.
        if (navigator == null || !(navigator.getHost() instanceof SessionStructureTreeModel)) {
            return;
        }
        SessionStructureTreeModel tree = (SessionStructureTreeModel) navigator.getHost();
        JMenu menu = new JMenu("Sort By");
        for (ModelNodeComparator comparator : ModelNodeComparator.values()) {
            // Checks the comparator the tree currently uses for this node, compared by identity.
            JCheckBoxMenuItem item = new JCheckBoxMenuItem(comparator.getName(), tree.getComparator(node) == comparator.getComparator());
            item.addItemListener(new NodeSortListener(this, tree, node, comparator));
            menu.add(item);
        }
        add(menu);
    }

    /**
     * The location the tools act on: that of the one node; null for several.
     */
    protected Location getNodeLocation() {
        // Also null when the single node has no location.
        return nodes.length == 1 ? nodes[0].toLocation() : null;
    }

    /**
     * The locations Ignore adds to the recording's ignore list.
     */
    List<Location> getIgnoreKey() {
        // Nodes without a location are skipped. toLocation is called twice for each node that has
        // one.
        List<Location> locations = new ArrayList<Location>();
        for (ModelNode node : nodes) {
            if (node.toLocation() != null) {
                locations.add(node.toLocation());
            }
        }
        return locations;
    }

    /**
     * Returns true only if every location is already in the recording's ignore-hosts list. An
     * empty key list would also give true, but prepare shows Ignore only when the list is not
     * empty.
     */
    boolean isIgnored() {
        LocationPatternConfiguration ignored = CharlesContext.getInstance().getConfiguration().getRecordingConfiguration().getIgnoreHosts();
        for (Location location : getIgnoreKey()) {
            if (!ignored.contains(new DefaultLocationMatch(location))) {
                return false;
            }
        }
        return true;
    }

    void selectLocation(LocationSelectingTool tool) {
        // Uses the single node's location, which is null when the menu holds several nodes.
        // prepare adds tool items only when that location is not null.
        tool.selectLocation(getNodeLocation());
    }

    void deselectLocation(LocationSelectingTool tool) {
        tool.deselectLocation(getNodeLocation());
    }

    void useLocation(LocationUsingTool tool) {
        tool.useLocation(getNodeLocation());
    }
}
