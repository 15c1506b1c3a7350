/*
 * Keeps a tree in which each node has an ordered child list, at most one parent, a property map
 * and two kinds of listeners. Adding or removing a child, or a property change made with fire set,
 * first notifies the node's own model listeners. It then walks up the parent chain, notifying each
 * ancestor's descendant listeners. One static dispatcher lock guards listener lists across all
 * nodes, while each child list is guarded by its node's own monitor. Sizes, durations and times
 * are summed or compared recursively over children.
 */
package com.xk72.charles.model;

import com.xk72.lib.DefaultEventDispatcher;
import com.xk72.lib.EventDispatcher;
import com.xk72.lib.ListenerInvoker;
import com.xk72.net.Location;
import com.xk72.util.ListUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base node of the session model tree.
 */
public abstract class ModelNode implements Serializable {

    private static final long serialVersionUID = -4687613433043344656L;
    /**
     * The list is created lazily on the first addChild, so null means no children, and every
     * reader treats it like an empty list.
     */
    protected List<ModelNode> children;
    protected ModelNode parent;
    /**
     * These lists are transient, so a deserialized node has no listeners until some are added
     * again; the add methods recreate the lists on demand.
     */
    private transient ArrayList<ModelListener> listeners;
    private transient ArrayList<ModelDescendantListener> descendantListeners;

    /**
     * Gives a copied node its own child list and property map, so later changes do not reach the
     * node it was copied from. The child nodes themselves are still shared. Listeners are dropped,
     * so the copy notifies no one.
     */
    protected void deepClone() {
        if (children != null) {
            children = new ArrayList<ModelNode>(children);
        }
        if (properties != null) {
            properties = new HashMap<String, Object>(properties);
        }

        listeners = null;
        descendantListeners = null;
    }

    /**
     * A child already present by equals is ignored and fires no event. The node must not already
     * have a parent, because setParent refuses a second one.
     */
    public synchronized void addChild(ModelNode modelNode) {
        if (children == null) {
            children = new ArrayList<ModelNode>(1);
        }
        if (!children.contains(modelNode)) {
            children.add(modelNode);
            modelNode.setParent(this);
            fireModelListenerModelChildAdded(new ModelEvent(this, modelNode));
        }
    }

    protected void setParent(ModelNode modelNode) {
        if (modelNode != null) {
            if (parent == null) {
                parent = modelNode;
            } else {
                throw new IllegalStateException("ModelNode may only have one parent");
            }
        } else if (parent != null) {
            parent = null;
        }
    }

    public synchronized boolean removeChild(ModelNode modelNode) {
        if (children != null) {
            boolean removed;
            removed = children.remove(modelNode);
            if (removed) {
                modelNode.setParent(null);
                fireModelListenerModelChildRemoved(new ModelEvent(this, modelNode));
            }
            return removed;
        }
        return false;
    }

    /**
     * The lock is held only while picking the first child. It is released before recursing, so the
     * child's own clearing, its removal and the listener callbacks run without this node's
     * monitor. A subclass may detach an emptied child by itself, in which case removeChild here
     * returns false; the loop still ends once the list is empty.
     */
    public void clear() {
        if (children != null) {
            while (true) {
                ModelNode modelNode;
                synchronized (this) {
                    if (children.isEmpty()) {
                        return;
                    }
                    modelNode = children.get(0);
                }
                modelNode.clear();
                removeChild(modelNode);
            }
        }
    }

    /**
     * The subtree is cleared first, so removal events still reach the ancestors while this node is
     * attached; only then is it detached from its parent.
     */
    public void remove() {
        clear();
        if (parent != null) {
            parent.removeChild(this);
        }
    }

    public synchronized int size() {
        if (children != null) {
            return children.size();
        }
        return 0;
    }

    public synchronized boolean isEmpty() {
        if (children != null) {
            return children.isEmpty();
        }
        return true;
    }

    public abstract String toString();

    /**
     * Returns a read-only view of the live list, not a snapshot.
     */
    public synchronized List<ModelNode> getChildren() {
        if (children != null) {
            return Collections.unmodifiableList(children);
        }
        return Collections.emptyList();
    }

    public ModelNode getParent() {
        return parent;
    }

    /**
     * Synchronizes on the static dispatcher, one lock shared by every node, so registration never
     * overlaps event delivery anywhere in the tree.
     */
    public void addModelListener(ModelListener modelListener) {
        synchronized (dispatcher) {
            if (listeners == null) {
                listeners = new ArrayList<ModelListener>();
            }
            listeners.add(modelListener);
        }
    }

    public void removeModelListener(ModelListener modelListener) {
        synchronized (dispatcher) {
            if (listeners != null) {
                listeners.remove(modelListener);
            }
        }
    }

    public void addModelDescendantListener(ModelDescendantListener modelDescendantListener) {
        synchronized (dispatcher) {
            if (descendantListeners == null) {
                descendantListeners = new ArrayList<ModelDescendantListener>();
            }
            descendantListeners.add(modelDescendantListener);
        }
    }

    public void removeModelDescendantListener(ModelDescendantListener modelDescendantListener) {
        synchronized (dispatcher) {
            if (descendantListeners != null) {
                descendantListeners.remove(modelDescendantListener);
            }
        }
    }

    /**
     * The node's direct listeners hear the child event, but its own descendant listeners do not,
     * because the descendant walk starts at the parent. The parent is read once into a local, so a
     * concurrent detach cannot null it between the check and the call.
     */
    protected void fireModelListenerModelChildAdded(ModelEvent modelEvent) {
        synchronized (dispatcher) {
            dispatcher.fireEvent(modelEvent, childAddedType, listeners);
        }
        ModelNode parent;
        if ((parent = this.parent) != null) {
            parent.fireDescendantChildAdded(modelEvent);
        }
    }

    protected void fireModelListenerModelChildRemoved(ModelEvent modelEvent) {
        synchronized (dispatcher) {
            dispatcher.fireEvent(modelEvent, childRemovedType, listeners);
        }
        ModelNode parent;
        if ((parent = this.parent) != null) {
            parent.fireDescendantChildRemoved(modelEvent);
        }
    }

    protected void fireModelListenerModelChanged(ModelEvent modelEvent) {
        synchronized (dispatcher) {
            dispatcher.fireEvent(modelEvent, modelChangedType, listeners);
        }
        ModelNode parent;
        if ((parent = this.parent) != null) {
            parent.fireDescendantChanged(modelEvent);
        }
    }

    /**
     * Walks from this node up to the root, delivering the same event object to each node's
     * descendant listeners. The dispatcher lock is taken once per node rather than for the whole
     * walk.
     */
    private void fireDescendantChildAdded(ModelEvent modelEvent) {
        ModelNode modelNode = this;
        while (true) {
            synchronized (dispatcher) {
                dispatcher.fireEvent(modelEvent, descendantAddedType, modelNode.descendantListeners);
            }
            ModelNode parent;
            if ((parent = modelNode.parent) == null) {
                break;
            }
            modelNode = parent;
        }
    }

    private void fireDescendantChildRemoved(ModelEvent modelEvent) {
        ModelNode modelNode = this;
        while (true) {
            synchronized (dispatcher) {
                dispatcher.fireEvent(modelEvent, descendantRemovedType, modelNode.descendantListeners);
            }
            ModelNode parent;
            if ((parent = modelNode.parent) == null) {
                break;
            }
            modelNode = parent;
        }
    }

    private void fireDescendantChanged(ModelEvent modelEvent) {
        ModelNode modelNode = this;
        while (true) {
            synchronized (dispatcher) {
                dispatcher.fireEvent(modelEvent, descendantChangedType, modelNode.descendantListeners);
            }
            ModelNode parent;
            if ((parent = modelNode.parent) == null) {
                break;
            }
            modelNode = parent;
        }
    }

    public void putProperty(String s, Object o) {
        putProperty(s, o, false);
    }

    /**
     * Nothing is stored or fired when ListUtils.areEqual reports the new value equal to the old
     * one. With fire set to false, the change is stored silently; removeProperty never fires at
     * all.
     */
    public void putProperty(String s, Object o, boolean fire) {
        if (properties == null) {
            properties = new HashMap<String, Object>();
        }
        Object old = properties.get(s);
        if (!ListUtils.areEqual(old, o)) {
            properties.put(s, o);
            if (fire) {
                fireModelListenerModelChanged(new ModelEvent(this));
            }
        }
    }

    public Object getProperty(String s) {
        if (properties != null) {
            return properties.get(s);
        }
        return null;
    }

    public void removeProperty(String s) {
        if (properties != null) {
            properties.remove(s);
        }
    }

    public Map<String, Object> getProperties() {
        if (properties != null) {
            return Collections.unmodifiableMap(properties);
        }
        return Collections.emptyMap();
    }

    public abstract Location toLocation();

    /**
     * Takes the minimum over the children's start times and skips nulls. For child times 10:05,
     * null and 10:01 the result is 10:01; with no children the result is null.
     */
    public Date getEarliestStartTime() {
        Date d = null;
        for (ModelNode modelNode : getChildren()) {
            Date modelNodeEarliestStartTime = modelNode.getEarliestStartTime();
            if (modelNodeEarliestStartTime != null && (d == null || modelNodeEarliestStartTime.before(d))) {
                d = modelNodeEarliestStartTime;
            }
        }
        return d;
    }

    public Date getLatestTime() {
        Date d = null;
        for (ModelNode modelNode : getChildren()) {
            Date modelNodeEarliestStartTime = modelNode.getLatestTime();
            if (modelNodeEarliestStartTime != null && (d == null || modelNodeEarliestStartTime.after(d))) {
                d = modelNodeEarliestStartTime;
            }
        }
        return d;
    }

    /**
     * Sorts the live list in place while holding this node's lock; with recursive set, each child
     * then sorts its own children.
     */
    public synchronized void sortChildren(boolean recursive) {
        if (children != null) {
            Collections.sort(children, new EarliestStartTimeComparator());
            if (recursive) {
                for (ModelNode child : getChildren()) {
                    child.sortChildren(recursive);
                }
            }
        }
    }

    public synchronized long getTotalRequestSize() {
        long totalRequestSize = 0L;
        for (ModelNode modelNode : getChildren()) {
            totalRequestSize += modelNode.getTotalRequestSize();
        }
        return totalRequestSize;
    }

    public synchronized long getTotalResponseSize() {
        long totalResponseSize = 0L;
        for (ModelNode modelNode : getChildren()) {
            totalResponseSize += modelNode.getTotalResponseSize();
        }
        return totalResponseSize;
    }

    public synchronized long getTotalSize() {
        long totalSize = 0L;
        for (ModelNode modelNode : getChildren()) {
            totalSize += modelNode.getTotalSize();
        }
        return totalSize;
    }

    /**
     * Child durations are added, not overlapped: two children lasting 100 ms each give 200 ms,
     * even if they ran at the same time.
     */
    public synchronized long getDuration() {
        long duration = 0L;
        for (ModelNode modelNode : getChildren()) {
            duration += modelNode.getDuration();
        }
        return duration;
    }

    /**
     * The map is transient, so properties are not serialized, and it is created lazily by
     * putProperty.
     */
    private transient Map<String, Object> properties;
    /**
     * Each fire method passes one of the invokers below to this shared dispatcher to select the
     * kind of event.
     */
    private static EventDispatcher dispatcher = new DefaultEventDispatcher();
    private static ListenerInvoker childAddedType = new ModelChildAddedDispatcher();
    private static ListenerInvoker childRemovedType = new ModelChildRemovedDispatcher();
    private static ListenerInvoker modelChangedType = new ModelChangedDispatcher();
    private static ListenerInvoker descendantAddedType = new ModelDescendantAddedDispatcher();
    private static ListenerInvoker descendantRemovedType = new ModelDescendantRemovedDispatcher();
    private static ListenerInvoker descendantChangedType = new ModelDescendantChangedDispatcher();
}
