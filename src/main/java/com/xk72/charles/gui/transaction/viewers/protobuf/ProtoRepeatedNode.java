/*
 * Node for a repeated field whose elements are kept in their own list instead of the lazy child
 * array. Elements are labelled "[0]", "[1]" and so on. Insert, append and remove renumber the
 * elements that follow and fire the matching tree-model events. Every change marks the parent
 * message dirty, inserts also mark it present, and getValue gathers the element values into a list
 * for the parent's rebuild.
 */
package com.xk72.charles.gui.transaction.viewers.protobuf;

import com.google.protobuf.ByteString;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Descriptors.FieldDescriptor.JavaType;
import com.google.protobuf.DynamicMessage;
import com.google.protobuf.Message;

import java.util.ArrayList;
import java.util.List;

public class ProtoRepeatedNode extends AbstractProtobufNode

        implements ProtoChangeable, ProtoFieldValue

        {
    private final ProtobufModel protobufModel;

    private final ProtoMessageNode parent;

    private final FieldDescriptor fieldDescriptor;

    /**
     * getChildCount and getChild read this list and never the base class's cached array.
     */
    private final List<ProtobufNode> elements;

    public ProtoRepeatedNode(ProtobufModel protobufModel, ProtoMessageNode parent, FieldDescriptor fieldDescriptor, String label, List repeatedValues) {
        super(protobufModel, parent, label);

        this.protobufModel = protobufModel;

        this.parent = parent;

        this.fieldDescriptor = fieldDescriptor;

        // A null list is treated as empty.
        if (repeatedValues == null)

            this.elements = new ArrayList<ProtobufNode>(0);

        else
        {
            this.elements = new ArrayList<ProtobufNode>(repeatedValues.size());

            int index = 0;

            for (Object object : repeatedValues)

            {
                String indexedLabel = "[" + index + "]";

                // Elements decoded from the data start as set and carry the repeated field's
                // descriptor; message elements become expandable nodes and the rest become leaf
                // nodes.
                if (object instanceof Message)

                    this.elements.add(new ProtoMessageNode(this.protobufModel, this, this.fieldDescriptor, indexedLabel, true, (Message) object));

                else

                    this.elements.add(new ProtoFieldNode(this.protobufModel, this, this.fieldDescriptor, indexedLabel, true, object));

                index++;
            }
        }
    }

    @Override
    public String getTypeName()

    {
        return "Repeating " + ProtobufModel.describeFieldType(fieldDescriptor);
    }

    @Override
    public String getSummary()

    {
        return getChildCount() + " repeats";
    }

    @Override
    public final String getFullText()

    {
        return null;
    }

    @Override
    public final boolean isLeafNode()

    {
        return false;
    }

    @Override
    public final int getChildCount()

    {
        return elements.size();
    }

    @Override
    public final ProtobufNode getChild(int index)

    {
        // Unlike the base class, an out-of-range index throws from the list instead of returning
        // null.
        return elements.get(index);
    }

    public final void removeChild(ProtobufNode childNode)

    {
        // Matched by identity, since the element node classes do not override equals.
        int index = elements.indexOf(childNode);

        if (index < 0)

            throw new IllegalStateException("Attempted to remove child that did not belong this node");

        elements.remove(index);

        markDirty();

        // The removal event is fired before renumbering so its index is still the removed
        // position; renumbering then updates the shifted labels.
        this.protobufModel.fireNodesRemoved(this, getPath(), new int[] { index }, new Object[] { childNode });

        renumberFrom(index);
    }

    /**
     * Example: with five elements and after = 2, indexes 2, 3 and 4 are relabelled "[2]" to "[4]"
     * and one change event covers {2, 3, 4}; an after equal to the size does nothing.
     */
    private void renumberFrom(int after)

    {
        if (after < elements.size())

        {
            for (int index = after; index < elements.size(); index++)

                elements.get(index).setLabel("[" + index + "]");

            this.protobufModel.fireNodesChanged(this, getPath(), indexRange(after, elements.size()), elements.subList(after, elements.size()).toArray());
        }
    }

    private static int[] indexRange(int from, int to)

    {
        // Returns an empty array when from equals to.
        int[] indices = new int[to - from];

        for (int index = 0; index < indices.length; index++)

            indices[index] = from + index;

        return indices;
    }

    public final void addChild()

    {
        insertAt(elements.size());
    }

    public final void insertBefore(ProtobufNode node)

    {
        // A node that is not in the list is ignored with no event.
        int insertPos = elements.indexOf(node);

        if (insertPos >= 0)

            insertAt(insertPos);
    }

    public final void insertAfter(ProtobufNode node)

    {
        int insertPos = elements.indexOf(node);

        if (insertPos >= 0)

            insertAt(insertPos + 1);
    }

    private void insertAt(int insertPos)

    {
        // Example: inserting before element 1 of three puts a new "[1]" at index 1, then relabels
        // the old elements now at indexes 2 and 3.
        ProtobufNode node = createChild("[" + insertPos + "]");

        elements.add(insertPos, node);

        markDirty();

        // Marks the parent message present, so inserting into an unset message causes it to be
        // written.
        markPresent();

        this.protobufModel.fireNodesInserted(this, getPath(), new int[] { insertPos }, new Object[] { node });

        renumberFrom(insertPos + 1);// Re-number after insert point
    }

    protected ProtobufNode createChild(String childLabel)

    {
        // New message elements are unset default instances, while new scalar elements start set
        // with a zero-like value so they are written at once.
        if (this.fieldDescriptor.getJavaType() == JavaType.MESSAGE)

            return new ProtoMessageNode(this.protobufModel, this, this.fieldDescriptor, childLabel, false, DynamicMessage.getDefaultInstance(this.fieldDescriptor.getMessageType()));

        else

            return new ProtoFieldNode(this.protobufModel, this, this.fieldDescriptor, childLabel, true, defaultValue(this.fieldDescriptor));
    }

    private static Object defaultValue(FieldDescriptor fieldDescriptor)

    {
        switch (fieldDescriptor.getJavaType())
        {
            case ENUM:      return fieldDescriptor.getEnumType().getValues().get(0);
            case FLOAT:     return 0f;
            case INT:       return 0;
            case LONG:      return 0L;
            case BYTE_STRING:return ByteString.EMPTY;
            case BOOLEAN:   return Boolean.FALSE;
            case DOUBLE:    return 0d;
            case STRING:    return "";

            // Message fields are handled in createChild before this is called, so only the
            // remaining types reach this branch.
            default:        throw new IllegalArgumentException();
        }
    }

    @Override
    public void markDirty()

    {
        // Forwards to the parent message; ProtoMessageListNode overrides this because it has no
        // parent.
        parent.markDirty();
    }

    @Override
    public final void markPresent()

    {
        // A top-level message list has no parent message
        if (parent != null)

            parent.markPresent();
    }

    @Override
    public final boolean isSet()

    {
        // Always set, so the parent's rebuild always writes this field's list.
        return true;
    }

    @Override
    public final FieldDescriptor getFieldDescriptor()

    {
        return fieldDescriptor;
    }

    private List<?> collectValues()

    {
        List<Object> values = new ArrayList<Object>(getChildCount());

        // Each element is a ProtoFieldValue; message elements rebuild themselves through getValue.
        for (ProtobufNode node : elements)

            values.add(((ProtoFieldValue)node).getValue());

        return values;
    }

    @Override
    protected final ProtobufNode[] loadChildren()

    {
        // Never reached, because this class overrides every method that reads the base child
        // array.
        throw new UnsupportedOperationException();
    }

    @Override
    public final Object getValue()

    {
        return collectValues();
    }
}
