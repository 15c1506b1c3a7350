/*
 * Presents a whole UnknownFieldSet as a tree node that is never a leaf. Each distinct field number
 * becomes a ProtobufField child named after that number. The full text is the TextFormat rendering
 * of the whole set, and the summary is null.
 */
package com.xk72.charles.gui.transaction.viewers.protobuf;

import com.google.protobuf.TextFormat;
import com.google.protobuf.UnknownFieldSet;

import java.util.Map;

/** An AbstractProtobufNode to represent an UnknownFieldSet */
public final class ProtobufMessage extends AbstractProtobufNode {
    private final UnknownFieldSet fieldSet;
    private final String typeName;
    private ProtobufModel model;

    public ProtobufMessage(ProtobufModel model, ProtobufNode parent, String name, String typeName, UnknownFieldSet fieldSet) {
        super(model, parent, name);
        this.model = model;
        this.typeName = typeName;
        this.fieldSet = fieldSet;

    }

    @Override
    public final String getTypeName() {
        return typeName;
    }

    @Override
    public final String getSummary() {
        return null;
    }

    @Override
    public final String getFullText() {
        return TextFormat.printToString(fieldSet);
    }

    @Override
    public final boolean isLeafNode() {
        return false;
    }

    @Override
    public final int getChildCount() {
        return fieldSet.asMap().size();
    }

    @Override
    protected final ProtobufNode[] loadChildren() {
        // The array is sized from getChildCount, so the count and the children both come from the
        // same asMap view.
        ProtobufNode[] result = new ProtobufNode[getChildCount()];
        int index = 0;
        for (Map.Entry<Integer, UnknownFieldSet.Field> entry : fieldSet.asMap().entrySet()) {
            // For example, a set holding fields 1 and 3 gives the children "1" and "3", in the
            // map's iteration order.
            result[index++] = new ProtobufField(model, this, String.valueOf(entry.getKey()), entry.getValue());
        }
        return result;
    }

    public final UnknownFieldSet getFieldSet() {
        return fieldSet;
    }
}
