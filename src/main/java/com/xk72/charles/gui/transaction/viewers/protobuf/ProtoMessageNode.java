/*
 * Tree node for one protobuf message: the root, a singular message field, or an element of a
 * repeated message field. Its children are built lazily: one node per declared field, then one per
 * registered extension, then a trailing unknown-fields node. After an edit below calls markDirty,
 * buildMessage assembles a new DynamicMessage from the children instead of returning the original.
 * markPresent passes the set flag upward so the enclosing fields are written too.
 */
package com.xk72.charles.gui.transaction.viewers.protobuf;

import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.DynamicMessage;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.Message;
import com.google.protobuf.TextFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ProtoMessageNode extends AbstractProtobufNode


        implements ProtoChangeable, ProtoFieldValue

        {
    private final ProtobufModel protobufModel;

    private final ProtoChangeable parent;

    private final Descriptor descriptor;

    private final FieldDescriptor fieldDescriptor;

    /**
     * Extensions registered for this message type; they become children after the declared fields.
     */
    private final List<ExtensionRegistry.ExtensionInfo> extensions;

    /**
     * The decoded message, never changed; once dirty, the current content lives only in the child
     * nodes.
     */
    private final Message message;

    /**
     * Once true it stays true, and hasUnknownFields and buildMessage then read the children
     * instead of the original message.
     */
    private boolean dirty = false;

    private boolean set;

    public ProtoMessageNode(ProtobufModel protobufModel, ProtoChangeable parent, FieldDescriptor fieldDescriptor, String label, boolean set, Message message)

    {
        super(protobufModel, parent, label);

        this.protobufModel = protobufModel;

        this.parent = parent;

        this.fieldDescriptor = fieldDescriptor;

        this.set = set;

        this.message = message;

        this.descriptor = message.getDescriptorForType();

        this.extensions = protobufModel.extensionRegistry.getExtensions(descriptor);
    }

    @Override
    public final String getTypeName()

    {
        return descriptor.getFullName();
    }

    @Override
    public final String getSummary()

    {
        // Set messages give a null summary; unset ones show "<default>".
        return set ? null : "<default>";
    }

    @Override
    public final String getFullText()

    {
        // Prints the rebuilt message, so edits made below show in the full text.
        return TextFormat.printToString(buildMessage());
    }

    @Override
    public final boolean isLeafNode()

    {
        return false;
    }

    @Override
    public final int getChildCount()

    {
        return getChildren().length;
    }

    @Override
    protected final ProtobufNode[] loadChildren()

    {
        return buildChildren(message);
    }

    @SuppressWarnings("unchecked")
    private ProtobufNode[] buildChildren(Message message)

    {
        List<ProtobufNode> children = new ArrayList<ProtobufNode>();

        // Declared fields, then extensions, then unknown fields; this order keeps the
        // unknown-fields node last, which hasUnknownFields and removeUnknownFields rely on.
        for (FieldDescriptor fieldDescriptor : (List<FieldDescriptor>) descriptor.getFields())

            addField(message, children, fieldDescriptor);

        for (ExtensionRegistry.ExtensionInfo extensionInfo : extensions)

            addField(message, children, extensionInfo.descriptor);

        // Added only when unknown fields exist, whatever the hide-unset setting.
        if (!message.getUnknownFields().asMap().isEmpty())

            children.add(new ProtobufMessage(this.protobufModel, this, "Unknown fields", "Unknown Field Set", message.getUnknownFields()));

        return children.toArray(new ProtobufNode[children.size()]);
    }

    @SuppressWarnings("unchecked")
    private void addField(Message message, List<ProtobufNode> children, FieldDescriptor fieldDescriptor)

    {
        if (fieldDescriptor.isRepeated())

        {
            // An empty repeated field uses an empty list without reading the field value.
            List list = message.getRepeatedFieldCount(fieldDescriptor) == 0 ?
                    Collections.emptyList() :
                    (List)message.getField(fieldDescriptor);

            // With hide-unset on, an empty repeated field gets no node, so elements cannot be
            // added to it from this tree.
            if (!list.isEmpty() || !this.protobufModel.isHideUnsetFields())

                children.add(new ProtoRepeatedNode(this.protobufModel, this, fieldDescriptor, fieldLabel(fieldDescriptor), list));
        }

        else
        {
            Object value = message.getField(fieldDescriptor);

            // Message-typed singular fields become expandable nodes and other types become leaf
            // nodes; presence in both cases comes from hasField.
            if (value instanceof Message)
            {
                boolean itemSet = message.hasField(fieldDescriptor);

                if (itemSet || !this.protobufModel.isHideUnsetFields())

                    children.add(
                            new ProtoMessageNode(this.protobufModel, this, fieldDescriptor, fieldLabel(fieldDescriptor), itemSet, (Message) value));
            }

            else
            {
                boolean itemSet = message.hasField(fieldDescriptor);

                if (itemSet || !this.protobufModel.isHideUnsetFields())

                    children.add(new ProtoFieldNode(this.protobufModel, this, fieldDescriptor, fieldLabel(fieldDescriptor), itemSet, value));
            }
        }
    }

    private static String fieldLabel(FieldDescriptor fieldDescriptor)

    {
        // Example: an extension whose full name is pkg.ext shows as "[pkg.ext]", while a normal
        // field shows its plain name.
        return fieldDescriptor.isExtension() ?
                "[" + fieldDescriptor.getFullName() + "]" :
                fieldDescriptor.getName();
    }

    public final boolean hasRepeatedParent()

    {
        // True for elements of a repeated message field and for elements of a message list, since
        // ProtoMessageListNode extends ProtoRepeatedNode.
        return parent != null && parent instanceof ProtoRepeatedNode;
    }

    public final void clearMessage()

    {
        set = false;

        // Children are rebuilt from an empty default instance, and with set false the parent
        // clears this field on rebuild; markDirty makes buildMessage use these new children.
        setChildren(buildChildren(DynamicMessage.getDefaultInstance(descriptor)));

        markDirty();

        // A structure event is fired because the whole child array was replaced.
        this.protobufModel.fireStructureChanged(this, getPath(), null, null);
    }

    public final boolean hasUnknownFields()

    {
        // After any edit the original message may no longer match the tree, so the check looks at
        // whether the last child is the unknown-fields node.
        if (dirty)

        {
            ProtobufNode[] children = getChildren();

            return children.length > 0 && children[children.length - 1] instanceof ProtobufMessage;
        }

        else

            return !message.getUnknownFields().asMap().isEmpty();
    }

    public final void removeUnknownFields()

    {
        ProtobufNode[] children = getChildren();

        // Needs at least one child; an empty array makes the index -1 and the access throws.
        int removeIndex = children.length - 1;// The associated ProtobufMessage will always be last

        if (children[removeIndex] instanceof ProtobufMessage)

        {
            ProtobufNode[] newChildren = new ProtobufNode[removeIndex];

            System.arraycopy(children, 0, newChildren, 0, removeIndex);

            setChildren(newChildren);

            markDirty();

            this.protobufModel.fireNodesRemoved(this, getPath(), new int[] { removeIndex }, new Object[] { children[removeIndex] });
        }
    }

    @Override
    public final void markPresent()

    {
        // Stops at the first ancestor that is already set, so later edits fire no repeated events.
        if (!set)
        {
            set = true;

            this.protobufModel.fireNodesChanged(this, getPath(), null, null);

            if (parent != null)

                parent.markPresent();
        }
    }

    @Override
    public final void markDirty()

    {
        // Marks every ancestor up to the root, because each enclosing message must rebuild to
        // include the change.
        dirty = true;

        if (parent != null)

            parent.markDirty();
    }

    @Override
    public final boolean isSet()

    {
        return set;
    }

    @Override
    public final FieldDescriptor getFieldDescriptor()

    {
        return fieldDescriptor;
    }

    /**
     * Build the current message object from the child nodes, if not dirty return the original message
     *
     * @return the updated message
     */

    private synchronized Message buildMessage()

    {
        if (!dirty)

            return message;

        else
        {
            Message.Builder builder = DynamicMessage.newBuilder(descriptor);

            for (ProtobufNode node : getChildren())

            {
                // Field, nested-message and repeated children all give their values; a nested
                // message's getValue rebuilds it in turn, and repeated nodes report set, so their
                // list is always written.
                if (node instanceof ProtoFieldValue)

                {
                    FieldDescriptor fieldDescriptor = ((ProtoFieldValue)node).getFieldDescriptor();

                    if (((ProtoFieldValue)node).isSet())

                        builder.setField(fieldDescriptor, ((ProtoFieldValue)node).getValue());

                    else

                        builder.clearField(fieldDescriptor);
                }

                else if (node instanceof ProtobufMessage)

                    builder.setUnknownFields(((ProtobufMessage)node).getFieldSet());
            }

            return builder.build();
        }
    }

    public final void insertBefore()

    {
        // Does nothing unless this message is an element of a repeated field or of a message list.
        if (hasRepeatedParent()) ((ProtoRepeatedNode)parent).insertBefore(this);
    }

    public final void insertAfter()

    {
        if (hasRepeatedParent()) ((ProtoRepeatedNode)parent).insertAfter(this);
    }

    @Override
    public final Object getValue()

    {
        // Rebuilds on every call while dirty; otherwise returns the original message.
        return buildMessage();
    }
}
