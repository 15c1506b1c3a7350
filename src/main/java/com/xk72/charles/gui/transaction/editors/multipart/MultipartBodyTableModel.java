/*
 * Editable tree-table model for a multipart body. Part names and values, and any EditableNode in
 * column 1, accept edits, which are written straight into the part objects. addPart and deletePart
 * change the root MultipartBody and then fire insert or remove events carrying the child index, so
 * the tree updates without being rebuilt.
 */
package com.xk72.charles.gui.transaction.editors.multipart;

import com.xk72.charles.gui.transaction.editors.EditorException;
import com.xk72.charles.gui.transaction.viewers.lib.EditableNode;
import com.xk72.charles.gui.transaction.viewers.multipart.MultipartTreeTableModel;
import com.xk72.charles.lib.multipart.MultipartAttachment;
import com.xk72.charles.lib.multipart.MultipartBody;
import com.xk72.charles.lib.multipart.MultipartNameValue;

public final class MultipartBodyTableModel extends MultipartTreeTableModel {
    public MultipartBodyTableModel(MultipartBody multipartBody) {
        super(multipartBody);
    }

    @Override
    public final boolean isCellEditable(Object node, int column) {
        // A name-value part is editable in every column, any other EditableNode only in value
        // column 1, and every other node follows the superclass.
        if (node instanceof MultipartNameValue) {
            return true;
        } else if (node instanceof EditableNode && column == 1) {
            return true;
        }

        return super.isCellEditable(node, column);
    }

    @Override
    public final void setValueAt(Object value, Object target, int column) {
        if (target instanceof MultipartNameValue) {
            MultipartNameValue nameValue = (MultipartNameValue) target;

            // Column 0 renames the part. Column 1 sets the text value or, for an attachment, the
            // client file name rather than the content. A null value stays null instead of
            // becoming the text "null".
            switch (column) {
                case 0:
                    nameValue.setName(value != null ? value.toString() : null);
                    break;
                case 1:
                    if (nameValue.isAttachment()) {
                        ((MultipartAttachment)nameValue.getValue()).setClientFileName(value != null ? value.toString() : null);
                    } else {
                        nameValue.setValue(value != null ? value.toString() : null);
                    }
                    break;
            }
        } else if (target instanceof EditableNode) {
            EditableNode libNode = (EditableNode) target;
            try {
                // An EditorException is swallowed, so a rejected value is dropped without any
                // message to the user.
                libNode.setValue(value);
            } catch (EditorException e) {
                // ignored
            }
        }
    }

    public final void deletePart(MultipartNameValue nameValue) {
        // removeNameValue returns the part's former index, and a negative index means it was not
        // found, so no remove event is fired for a part that is not in the body.
        int index = ((MultipartBody) root).removeNameValue(nameValue);
        if (index >= 0) {
            fireNodesRemoved(this, new Object[] { root }, new int[] { index }, new Object[] { nameValue });
        }
    }

    public final void addPart() {
        // The new part gets the placeholder name "name" and value "value"; the returned index is
        // used both to fetch the new child and to report where it was inserted.
        int index = ((MultipartBody) root).addNameValue("name", "value", null);
        MultipartNameValue newChild = ((MultipartBody) root).getPart(index);
        fireNodesInserted(this, new Object[] { root }, new int[] { index }, new Object[] { newChild });
    }
}
