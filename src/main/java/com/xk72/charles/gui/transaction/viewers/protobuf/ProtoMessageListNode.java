/*
 * Root node for a list of length-delimited messages of one type. It reuses the repeated-field code
 * with no parent and no field descriptor, and it creates each new element as an unset default
 * message of the given type.
 */
package com.xk72.charles.gui.transaction.viewers.protobuf;

import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.DynamicMessage;

import java.util.List;

public final class ProtoMessageListNode extends ProtoRepeatedNode

        {
    private final Descriptor descriptor;

    private final ProtobufModel protobufModel;

    public ProtoMessageListNode(ProtobufModel protobufModel, String label, Descriptor descriptor, List childMessages) {
        // Null parent and descriptor: the inherited markPresent skips a null parent, and markDirty
        // is overridden here.
        super(protobufModel, null, null, label, childMessages);

        this.protobufModel = protobufModel;

        this.descriptor = descriptor;
    }

    @Override
    public final String getTypeName()

    {
        return "Delimited Message List";
    }

    @Override
    public final String getSummary()

    {
        return getChildCount() +
                " messages";
    }

    @Override
    public final void markDirty()

    {
        // No parent message to notify
    }

    @Override
    protected final ProtobufNode createChild(String label)

    {
        DynamicMessage message =
                DynamicMessage.getDefaultInstance(descriptor);

        // The new element starts unset and shows "<default>" until an edit beneath it calls
        // markPresent.
        return new ProtoMessageNode(this.protobufModel, this, null, label, false, message);
    }
}
