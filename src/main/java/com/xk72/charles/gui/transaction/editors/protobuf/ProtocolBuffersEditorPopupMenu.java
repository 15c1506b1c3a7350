package com.xk72.charles.gui.transaction.editors.protobuf;

import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.popups.TransactionViewerPopupMenu;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufFieldNode;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufMessage;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufMessageNode;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufNode;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufRepeatedNode;
import com.xk72.charles.model.Transaction;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;

/**
 * Context menu for the protobuf editor; the items offered depend on the kind of node under the
 * pointer.
 */
public class ProtocolBuffersEditorPopupMenu extends TransactionViewerPopupMenu {
    public ProtocolBuffersEditorPopupMenu(Transaction transaction) {
        super(transaction);
    }

    @Override
    protected void prepare(MouseEvent e) {
        Component source = (Component)e.getSource();
        if (source instanceof JTable) {
            // Any JTable source is cast to JTreeTable, so this menu assumes it is attached only to
            // tree tables.
            final JTreeTable table = (JTreeTable) source;
            // rowAtPoint returns -1 when the click misses every row, and that value is passed
            // straight to getValueAt.
            final ProtobufNode node = (ProtobufNode) table.getValueAt(table.rowAtPoint(e.getPoint()), 0);
            if (node instanceof ProtobufRepeatedNode) {
                add(new AbstractAction("Add repeat") {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        ((ProtobufRepeatedNode)node).addRepeat();
                    }
                });
                // Each item group ends with a separator, keeping it apart from the items
                // super.prepare adds after it.
                addSeparator();
            } else if (node instanceof ProtobufMessageNode) {
                // sep records whether any message item was added, so no separator appears without
                // items above it.
                boolean sep = false;
                final ProtobufMessageNode sNode = (ProtobufMessageNode) node;
                if (sNode.isRepeated()) {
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
                            ((ProtobufRepeatedNode) sNode.getParentNode()).deleteRepeat(sNode);
                        }
                    });
                    sep = true;
                }
                if (sNode.hasUnknownFields()) {
                    add(new AbstractAction("Clear unknown fields") {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            sNode.clearUnknownFields();
                        }
                    });
                    sep = true;
                }
                if (sNode.canClear()) {
                    add(new AbstractAction("Clear entire message") {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            sNode.clear();
                        }
                    });
                    sep = true;
                }
                if (sep) {
                    addSeparator();
                }
            } else if (node instanceof ProtobufFieldNode) {
                final ProtobufFieldNode qNode = (ProtobufFieldNode) node;
                if (qNode.isRepeated()) {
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
                            // A repeated field is removed by clearing it; plain fields use the
                            // same call for "Clear value".
                            qNode.clear();
                        }
                    });
                    addSeparator();
                } else if (qNode.hasValue()) {
                    add(new AbstractAction("Clear value") {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            qNode.clear();
                        }
                    });
                    addSeparator();
                }
            } else if (node instanceof ProtobufMessage) {
                final ProtobufMessage message = (ProtobufMessage) node;
                final ProtobufNode parent = message.getParentNode();
                // A message row clears unknown fields on its enclosing message node; a message
                // with no such parent gets no item.
                if (parent != null && parent instanceof ProtobufMessageNode) {
                    add(new AbstractAction("Clear unknown fields") {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            ((ProtobufMessageNode)parent).clearUnknownFields();
                        }
                    });
                    addSeparator();
                }
            }
        }

        // Node-specific items come first, and the shared transaction items are appended after
        // them.
        super.prepare(e);
    }
}
