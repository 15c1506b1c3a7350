/*
 * Adapts decoded AMF values to a ViewerTreeModel, which asks for child counts, children, type
 * names and values; each answer is chosen by the node's runtime class. Children are wrapped as
 * NamedNode label and value pairs, and a NamedNode passes child questions on to its value. The
 * children of a node are built once and kept in an identity map, so repeated tree queries and
 * findPath meet the same node objects. findPath walks that cache depth first to reach the node
 * holding a given value.
 */
package com.xk72.charles.gui.transaction.viewers.amf;

import com.xk72.amf.AMFCollection;
import com.xk72.amf.AMFMessage;
import com.xk72.amf.AMFObject;
import com.xk72.amf.AMFReference;
import com.xk72.charles.gui.transaction.viewers.lib.NamedNode;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerTreeModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.TreePath;

/**
 * Decoded AMF as a tree: a packet has its headers and messages as children, an object its
 * properties and an array its elements, each shown with its type and value.
 */
public class AMFTreeModel extends ViewerTreeModel {

    /**
     * Children are made once a node, so the tree always meets the same child objects.
     */
    private final Map<Object, Object[]> children = new IdentityHashMap<Object, Object[]>();

    public AMFTreeModel(Object root) {
        super(root);
    }

    @Override
    protected final Object getChildNode(Object node, int index) {
        // The index must be below childrenOf(node).length, which is what getChildNodeCount
        // reports.
        return childrenOf(node)[index];
    }

    @Override
    protected final int getChildNodeCount(Object node) {
        return childrenOf(node).length;
    }

    /**
     * Builds a node's children on the first request and keeps them by identity; e.g. a message
     * with 2 headers and 1 body gets one array of 3 NamedNodes, reused on every later call.
     */
    private Object[] childrenOf(Object node) {
        Object[] nodes = children.get(node);
        if (nodes == null) {
            // childCount gives the array length and childAt its entries, so the two must agree for
            // every node.
            nodes = new Object[childCount(node)];
            for (int i = 0; i < nodes.length; i++)
                nodes[i] = childAt(node, i);
            children.put(node, nodes);
        }
        return nodes;
    }

    @Override
    protected final String getNodeTypeName(Object node) {
        return nodeType(node);
    }

    @Override
    protected final Object getNodeValue(Object node) {
        return nodeValue(node);
    }

    protected String nodeType(Object obj) {
        if (obj instanceof NamedNode)
            return ((NamedNode) obj).isLabelled() ? ((NamedNode) obj).getType() : nodeType(((NamedNode) obj).getValue());
        if (obj instanceof AMFMessage)
            return "AMF" + ((AMFMessage) obj).getVersion() + " Message";
        if (obj instanceof AMFObject)
            return ((AMFObject) obj).getClassName() != null ? ((AMFObject) obj).getClassName() : "Object";
        if (obj instanceof AMFCollection)
            return ((AMFCollection) obj).getClassName() != null ? ((AMFCollection) obj).getClassName() : "Array";
        if (obj instanceof AMFReference)
            return "Reference";
        if (obj == null)
            return "Null";
        if (obj instanceof byte[])
            return "ByteArray";
        // A Double is named "Number" and a Date "Date"; any other value, e.g. a String or Boolean,
        // shows its simple class name.
        return obj instanceof Double ? "Number" : obj instanceof Date ? "Date" : obj.getClass().getSimpleName();
    }

    protected Object nodeValue(Object obj) {
        if (obj instanceof NamedNode)
            return ((NamedNode) obj).isLabelled() ? ((NamedNode) obj).getDisplayValue() : nodeValue(((NamedNode) obj).getValue());
        if (obj instanceof AMFCollection)
            return ((AMFCollection) obj).size() + " items";
        if (obj instanceof AMFReference)
            return "to " + nodeType(((AMFReference) obj).getSource());
        if (obj instanceof byte[])
            return ((byte[]) obj).length + " bytes";
        // Messages and objects show no value of their own; their contents appear as children
        // instead.
        if (obj instanceof AMFMessage || obj instanceof AMFObject)
            return null;
        return obj;
    }

    protected Object childAt(Object obj, int i) {
        if (obj instanceof NamedNode)
            return childAt(((NamedNode) obj).getValue(), i);
        if (obj instanceof AMFMessage) {
            List<Map.Entry<String, Object>> headers = ((AMFMessage) obj).getHeaders();
            if (i < headers.size())
                return new NamedNode(headers.get(i).getKey(), headers.get(i).getValue());
            // Indices past the headers address the bodies: with 2 headers, index 3 is body 1,
            // labelled by its target URI.
            AMFMessage.Body body = ((AMFMessage) obj).getBodies().get(i - headers.size());
            return new NamedNode(body.getTargetURI(), body.getValue());
        }
        if (obj instanceof AMFObject) {
            // The entry set is copied into a list on each call, so index i follows the object's
            // entry-set order; the cost is paid once per node because childrenOf keeps the result.
            Map.Entry<String, Object> entry = new ArrayList<Map.Entry<String, Object>>(((AMFObject) obj).entrySet()).get(i);
            return new NamedNode(entry.getKey(), entry.getValue());
        }
        // childrenOf only asks for indices below childCount, which is zero for anything but a
        // message, object, collection or a NamedNode wrapping one, so this cast meets only
        // collections there.
        return new NamedNode("[" + i + "]", ((AMFCollection) obj).get(i));
    }

    protected int childCount(Object obj) {
        if (obj instanceof NamedNode)
            return childCount(((NamedNode) obj).getValue());
        if (obj instanceof AMFMessage)
            return ((AMFMessage) obj).getHeaders().size() + ((AMFMessage) obj).getBodies().size();
        if (obj instanceof AMFObject)
            return ((AMFObject) obj).size();
        // References, byte arrays, scalars and null are leaves; a reference's target is only named
        // in its value, never expanded.
        return obj instanceof AMFCollection ? ((AMFCollection) obj).size() : 0;
    }

    /**
     * The path to the node showing the value, searched depth first; null when no node shows it.
     */
    public TreePath findPath(Object value) {
        // The search starts from a path holding only the root.
        return findPath(new TreePath(getRoot()), value);
    }

    private TreePath findPath(TreePath path, Object value) {
        Object node = path.getLastPathComponent();
        // Matches by identity, on the node itself or on a NamedNode's wrapped value, so an equal
        // but distinct object is not found.
        if (node == value || (node instanceof NamedNode && ((NamedNode) node).getValue() == value))
            return path;
        // Goes through childrenOf, so the search builds and caches the children of every node it
        // visits; a value that is not present visits the whole tree.
        for (Object child : childrenOf(node)) {
            TreePath found = findPath(path.pathByAddingChild(child), value);
            if (found != null)
                return found;
        }
        return null;
    }
}
