/*
 * Tree-table model for the protobuf editor. Only field nodes in column 2 can be edited, and the
 * typed text is handed to the node, which stores it. Any exception from that update is reported
 * through the application's error channel instead of being thrown, so the table edit still
 * finishes. getContentNode unwraps the root to the value it carries.
 */
package com.xk72.charles.gui.transaction.editors.protobuf;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.DecodeResult;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtoFieldNode;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtoFieldValue;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufModel;

public final class ProtocolBuffersEditorTableModel extends ProtobufModel {
    public ProtocolBuffersEditorTableModel(DecodeResult decodeResult) {
        super(decodeResult, false);
    }

    @Override
    public final boolean isCellEditable(Object value, int column) {
        // Every other node is read-only, and so are field nodes in every column except 2.
        if (value instanceof ProtoFieldNode) {
            if (column == 2) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void setValueAt(Object aValue, Object node, int column) {
        if (node instanceof ProtoFieldNode) {
            if (column == 2) {
                try {
                    ((ProtoFieldNode)node).setValue((String)aValue);
                } catch (Exception e) {
                    CharlesContext.getInstance().error("An error occurred updating the value: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Gives the content held by the root node; any root that is not a ProtoFieldValue is
     * treated as a programming error.
     */
    public final Object getContentNode() {
        // A root that is not a ProtoFieldValue ends in an IllegalStateException rather than
        // returning null.
        Object root = getRoot();
        if (root instanceof ProtoFieldValue) {
            return ((ProtoFieldValue)root).getValue();
        }
        throw new IllegalStateException("Root node must be a ProtoFieldValue");
    }
}
