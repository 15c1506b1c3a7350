/*
 * Read-only leaf that shows a given type name and value text. It has no children and holds no
 * protobuf value, so it takes no part in rebuilding a message.
 */
package com.xk72.charles.gui.transaction.viewers.protobuf;

public final class ProtobufValueNode extends AbstractProtobufNode

        {
    /**
     * Both are returned as given; a null typeName makes the model fall back to its default type
     * name.
     */
    private final String valueText, typeName;

    public ProtobufValueNode(ProtobufModel protobufModel, ProtobufNode parentNode, String label, String typeName, String valueText)

    {
        super(protobufModel, parentNode, label);

        this.typeName = typeName;

        this.valueText = valueText;
    }

    @Override
    public final String getTypeName()

    {
        return typeName;
    }

    @Override
    public final String getSummary()

    {
        return valueText;
    }

    @Override
    public final String getFullText()

    {
        return valueText;
    }

    @Override
    public final boolean isLeafNode()

    {
        return true;
    }

    @Override
    public final int getChildCount()

    {
        return 0;
    }

    @Override
    protected final ProtobufNode[] loadChildren()

    {
        return ProtobufModel.EMPTY_CHILDREN;
    }
}
