/*
 * Builds the context menu for the protobuf editor's tree table, choosing actions by the kind of
 * node under the click: repeated containers, message nodes, field nodes and message values each
 * get their own items. Each action calls straight into the node, which carries out the edit
 * itself. Node-specific items and their separator come first, and super.prepare then appends the
 * shared transaction items below them. When the event source is not a JTable, only the shared
 * items appear.
 */
package com.xk72.charles.gui.transaction.editors.protobuf;

import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.popups.TransactionViewerPopupMenu;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtoFieldNode;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtoMessageNode;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtoRepeatedNode;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufMessage;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufNode;
import com.xk72.charles.model.Transaction;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;

public class ProtocolBuffersEditorPopupMenu extends TransactionViewerPopupMenu {
    public ProtocolBuffersEditorPopupMenu(Transaction transaction) {
        super(transaction);
    }

    @Override
    protected void prepare(MouseEvent e) {
        Component source = (Component)e.getSource();
        if (source instanceof JTable) {
            final JTreeTable table = (JTreeTable) source;
            // The node is the first-column value of the row under the pointer, and the cast
            // expects every such value to be a ProtobufNode.
            final ProtobufNode node = (ProtobufNode) table.getValueAt(table.rowAtPoint(e.getPoint()), 0);
            // A repeated container offers only adding another element.
            if (node instanceof ProtoRepeatedNode) {
                add(new AbstractAction("Add repeat") {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        ((ProtoRepeatedNode)node).addChild();
                    }
                });
                addSeparator();
            } else if (node instanceof ProtoMessageNode) {
                // sep records whether any message item was added, so the separator appears only
                // after at least one. For example, an unset message that has no repeated parent
                // and no unknown fields gets no items and no separator.
                boolean sep = false;
                final ProtoMessageNode sNode = (ProtoMessageNode) node;
                // Inside a repeated field, a message can insert siblings or remove itself; removal
                // casts the parent to ProtoRepeatedNode.
                if (sNode.hasRepeatedParent()) {
                    add(new AbstractAction("Insert before") {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            sNode.insertBefore();
                        }
                    });
                    add(new AbstractAction("Insert after") {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            sNode.insertAfter();
                        }
                    });
                    add(new AbstractAction("Delete repeat") {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            ((ProtoRepeatedNode) sNode.getParent()).removeChild(sNode);
                        }
                    });
                    sep = true;
                }
                if (sNode.hasUnknownFields()) {
                    add(new AbstractAction("Clear unknown fields") {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            sNode.removeUnknownFields();
                        }
                    });
                    sep = true;
                }
                // Clearing is offered only when the message currently has a value set.
                if (sNode.isSet()) {
                    add(new AbstractAction("Clear entire message") {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            sNode.clearMessage();
                        }
                    });
                    sep = true;
                }
                if (sep) {
                    addSeparator();
                }
            } else if (node instanceof ProtoFieldNode) {
                final ProtoFieldNode qNode = (ProtoFieldNode) node;
                // Under an editable parent, three items are offered, and "Delete repeat" here
                // calls resetToDefault. Otherwise, a field that is set gets "Clear value", which
                // makes the same call.
                if (qNode.hasEditableParent()) {
                    add(new AbstractAction("Insert before") {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            qNode.insertBefore();
                        }
                    });
                    add(new AbstractAction("Insert after") {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            qNode.insertAfter();
                        }
                    });
                    add(new AbstractAction("Delete repeat") {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            qNode.resetToDefault();
                        }
                    });
                    addSeparator();
                } else if (qNode.isSet()) {
                    add(new AbstractAction("Clear value") {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            qNode.resetToDefault();
                        }
                    });
                    addSeparator();
                }
            } else if (node instanceof ProtobufMessage) {
                // For a message value, clearing unknown fields acts on the parent message node; a
                // message with no parent, or whose parent is not a ProtoMessageNode, gets no
                // items.
                final ProtobufMessage message = (ProtobufMessage) node;
                final ProtobufNode parent = message.getParent();
                if (parent != null && parent instanceof ProtoMessageNode) {
                    add(new AbstractAction("Clear unknown fields") {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            ((ProtoMessageNode)parent).removeUnknownFields();
                        }
                    });
                    addSeparator();
                }
            }
        }

        // The shared transaction items are appended in every case, after any node-specific ones.
        super.prepare(e);
    }
}
