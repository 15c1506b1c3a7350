/*
 * Base for the protobuf tree nodes. It keeps a changeable display label, the parent node and a
 * child array that is filled lazily. Subclasses supply children through loadChildren, which
 * getChildren calls and caches until setChildren replaces the array. getPath follows parent links
 * to build the root-first path that the model's tree events take.
 */
package com.xk72.charles.gui.transaction.viewers.protobuf;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractProtobufNode

        implements ProtobufNode

{
    private String label;

    /**
     * The constructor casts the parent, so a non-null parent that is not an AbstractProtobufNode
     * throws ClassCastException.
     */
    private final AbstractProtobufNode parent;

    /**
     * Volatile, so a loaded or replaced array is seen across threads; two threads reaching a null
     * array at once may both call loadChildren.
     */
    private volatile ProtobufNode[] children = null;

    public AbstractProtobufNode(ProtobufModel protobufModel, ProtobufNode parentNode, String label) {

        parent = (AbstractProtobufNode) parentNode;

        this.label = label;
    }

    @Override
    public String toString()

    {
        return label;
    }

    @Override
    public final void setLabel(String label)

    {
        this.label = label;
    }

    public final ProtobufNode getParent()

    {
        return parent;
    }

    /**
     * Subclasses must implement this method rather than getChildren to ensure that they do not accidentally override
     * the caching behaviour
     */

    protected abstract ProtobufNode[] loadChildren();

    protected final ProtobufNode[] getChildren()

    {
        // Null means not loaded yet; an empty array returned by loadChildren is cached and not
        // reloaded.
        if (children == null)

            children = loadChildren();

        return children;
    }

    protected final void setChildren(ProtobufNode[] children)

    {
        this.children = children;
    }

    @Override
    public ProtobufNode getChild(int index)

    {
        ProtobufNode[] children = getChildren();

        // An out-of-range index, negative ones included, gives null rather than throwing.
        if (index >= 0 &&
                index < children.length)

            return children[index];

        else

            return null;
    }

    /**
     * Example: for a field node under a message under the root, the result is [root, message,
     * field].
     */
    protected final Object[] getPath() {
        List<Object> path = new ArrayList<Object>();
        collectPath(path);
        return path.toArray();
    }

    private void collectPath(List<Object> path) {
        // Recursing into the parent before adding this node puts the root first and this node
        // last.
        if (parent != null) parent.collectPath(path);
        path.add(this);
    }
}
