package com.xk72.charles.gui.session.trees;

import com.xk72.charles.gui.session.HostFilter;
import com.xk72.charles.gui.session.HostFilterListener;
import com.xk72.charles.model.Host;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;
import com.xk72.net.Location;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class SessionTreeModel extends AbstractSessionTreeModel implements HostFilterListener {

    /**
     * Decides which hosts are shown at the top level and which go under the group node; this model
     * registers itself as its listener.
     */
    private final HostFilter hostFilter;

    /**
     * Hosts that fail the filter. Both lists are rebuilt in full by reload() and changed one node
     * at a time by childAdded/childRemoved.
     */
    private final List<ModelNode> otherNodes = new ArrayList<ModelNode>();
    private final List<ModelNode> hostNodes = new ArrayList<ModelNode>();

    /**
     * Synthetic parent for non-matching hosts; it is only placed in the session's child list while
     * hostNodes is non-empty.
     */
    final ModelNode groupNode;

    public SessionTreeModel(final HostFilter hostFilter, final Session session) {
        super(session);

        this.hostFilter = hostFilter;
        this.hostFilter.addListener(this);

        groupNode = new OtherHostsNode(this, session);

        List<ModelNode> childList = new ArrayList<>();
        // The session's list keeps the group node in last place; the group's own list is a plain
        // ArrayList.
        List<ModelNode> sessionChildList = new GroupLastList(this);
        childrenByNode.put(session, sessionChildList);
        childrenByNode.put(groupNode, childList);

        for (ModelNode child : session.getChildren()) {
            // Every session child is cast to Host, so a child of any other type here throws
            // ClassCastException.
            if (hostFilter.matches((Host) child)) {
                hostNodes.add(child);
            } else {
                otherNodes.add(child);
            }
        }

        if (hostNodes.isEmpty()) {
            sessionChildList.addAll(otherNodes);
        } else {
            sessionChildList.addAll(hostNodes);
            childList.addAll(otherNodes);
            // The group is appended after the matching hosts, so it starts out last. For example,
            // hosts A (match) and B (no match) give session [A, group] and group [B].
            sessionChildList.add(groupNode);
        }
    }

    @Override
    public final void reload() {
        hostNodes.clear();
        otherNodes.clear();

        for (ModelNode child : session.getChildren()) {
            if (hostFilter.matches((Host) child)) {
                hostNodes.add(child);
            } else {
                otherNodes.add(child);
            }
        }

        // Reuses the existing child lists in place rather than building new ones, so the
        // add/remove calls below can report each move to the tree.
        List<ModelNode> sessionChildList = getChildList(session, false);
        List<ModelNode> groupNodeChildList = getChildList(groupNode, false);

        // No host matches, so the group's former children move back up under the session, and the
        // group is removed and emptied.
        if (hostNodes.isEmpty()) {
            for (ModelNode child : groupNodeChildList) {
                addChild(session, sessionChildList, child);
            }
            removeChild(session, sessionChildList, groupNode);
            groupNodeChildList.clear();
        } else {
            // Ensures the group is present before hosts are moved into it.
            addChild(session, sessionChildList, groupNode);
            for (ModelNode child : hostNodes) {
                // A matching host is taken out of the group only when addChild returns true for
                // the session list; the next loop does the same for non-matching hosts moving the
                // other way.
                if (addChild(session, sessionChildList, child)) {
                    removeChild(groupNode, groupNodeChildList, child);
                }
            }
            for (ModelNode child : otherNodes) {
                if (addChild(groupNode, groupNodeChildList, child)) {
                    removeChild(session, sessionChildList, child);
                }
            }
        }
    }

    /**
     * Moves every current session child under the group and leaves the group as the session's only
     * child. It is called when the first matching host arrives, while all existing hosts are still
     * non-matching. A structure-changed event follows because the whole level changes at once.
     */
    private void collapseHosts() {
        List<ModelNode> sessionChildList = getChildList(session, false);
        List<ModelNode> childList = getChildList(groupNode, false);

        childList.addAll(sessionChildList);
        sessionChildList.clear();
        sessionChildList.add(groupNode);

        fireStructureChanged(session);
    }

    /**
     * The reverse of collapseHosts. The group is removed and its children are lifted back up under
     * the session, which is needed once no matching host is left.
     */
    private void expandHosts() {
        List<ModelNode> sessionChildList = getChildList(session, false);
        List<ModelNode> childList = getChildList(groupNode, false);

        sessionChildList.remove(groupNode);
        sessionChildList.addAll(childList);
        childList.clear();

        fireStructureChanged(session);
    }

    @Override
    public final void setComparator(ModelNode parent, Comparator<ModelNode> comparator) {
        // Applies the session's comparator to the group's children as well, so hosts sort the same
        // way at both levels.
        if (parent == session)
            super.setComparator(groupNode, comparator);
        super.setComparator(parent, comparator);
    }

    @Override
    protected final SessionNodeComparator createComparator(Comparator<ModelNode> userComparator) {
        // Hands the group node to the comparator so it can tell the group apart from real hosts.
        return new SessionNodeComparator(groupNode, userComparator);
    }

    @Override
    public final void childAdded(ModelNode parent, ModelNode child) {
        if (child instanceof Host) {
            Host host = (Host) child;
            if (hostFilter.matches(host)) {
                // Read before the add: only the first matching host triggers the collapse.
                boolean fireStructuralChange = hostNodes.isEmpty();

                hostNodes.add(child);

                if (fireStructuralChange) {
                    collapseHosts();
                }
            } else {
                otherNodes.add(child);

                if (!hostNodes.isEmpty()) {
                    // While matching hosts exist, a non-matching host is added under the group,
                    // not under the session it reports as its parent.
                    super.childAdded(groupNode, child);
                    return;
                }
            }
        }
        super.childAdded(parent, child);
    }

    @Override
    public final void childRemoved(ModelNode parent, ModelNode child) {
        if (child instanceof Host) {
            Host host = (Host) child;
            if (hostFilter.matches(host)) {
                hostNodes.remove(child);

                // The host is removed from the session level first, so expandHosts then lifts only
                // the remaining group children.
                super.childRemoved(parent, child);

                if (hostNodes.isEmpty()) {
                    expandHosts();
                }
            } else {
                otherNodes.remove(child);

                if (hostNodes.isEmpty()) {
                    super.childRemoved(parent, child);
                } else {
                    // Non-matching hosts sit under the group while any matching host exists, so
                    // the removal must target the group.
                    super.childRemoved(groupNode, child);
                }
            }

            // The last host of any kind is gone, so the session level is refreshed as a whole.
            if (hostNodes.isEmpty() && otherNodes.isEmpty()) {
                fireStructureChanged(session);
            }
        } else {
            super.childRemoved(parent, child);
        }
    }

    @Override
    protected final ModelNode getParentNode(ModelNode node) {
        // Hosts filed under the group report the group as parent, so tree paths run session →
        // group → host.
        if ((node instanceof Host) && (getChildList(groupNode, false).contains(node))) {
            return groupNode;
        } else {
            return super.getParentNode(node);
        }
    }

    /**
     * Node shown as "Other Hosts" beneath the session.
     */
    static class OtherHostsNode extends ModelNode {
        final Session session;
        final SessionTreeModel owner;

        OtherHostsNode(SessionTreeModel owner, Session session) {
            super();
            this.owner = owner;
            this.session = session;
            // The group's parent is the session itself, which places it one level below the
            // session.
            setParent(this.session);
        }

        @Override
        public String toString() {
            return "Other Hosts";
        }

        @Override
        public Location toLocation() {
            // The group is not a real host, so it has no location.
            return null;
        }
    }

    /**
     * Child list that keeps the owner's group node in last place.
     */
    static class GroupLastList extends PathOrganisingList {
        final SessionTreeModel owner;

        GroupLastList(SessionTreeModel owner) {
            super();
            this.owner = owner;
        }

        @Override
        public int insertPoint(ModelNode n) {
            // Example: for [a, b, group], size is 3 and the result is 2, so a new node goes before
            // the group. For [a, b] the result is 2, an append. For an empty list the result is 0.
            int size = size();
            if (size > 0) {
                if (get(size - 1) == this.owner.groupNode) {
                    return size - 1;
                }
            }
            return size;
        }
    }
}
