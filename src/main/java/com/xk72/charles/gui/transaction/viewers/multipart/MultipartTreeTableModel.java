/*
 * Presents a decoded multipart body as a two-column tree of name and value. The body is the root,
 * its parts are its children, and each file part gets detail rows below it. Detail rows are built
 * once per part, on first request, and cached by part identity so the tree sees stable instances.
 * Text file parts include an editable content row whose edits are written straight into the
 * attachment bytes as UTF-8.
 */
package com.xk72.charles.gui.transaction.viewers.multipart;

import com.xk72.charles.gui.transaction.editors.EditorException;
import com.xk72.charles.gui.transaction.viewers.lib.EditableNode;
import com.xk72.charles.gui.transaction.viewers.lib.NamedNode;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerTreeModel;
import com.xk72.charles.lib.multipart.MultipartAttachment;
import com.xk72.charles.lib.multipart.MultipartBody;
import com.xk72.charles.lib.multipart.MultipartNameValue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The parts of a multipart body by name and value; a file part shows its file name, with its
 * content type, size and (for text) content below it.
 */
public class MultipartTreeTableModel extends ViewerTreeModel {

    /**
     * The body under its own type, compared by identity against nodes to tell the root from its
     * parts.
     */
    protected final Object root;
    /**
     * An IdentityHashMap keys on the part object itself, so two parts that compare equal still
     * keep separate rows.
     */
    private final Map<MultipartNameValue, List<Object>> details = new IdentityHashMap<MultipartNameValue, List<Object>>();

    public MultipartTreeTableModel(MultipartBody body) {
        super(body);
        this.root = body;
    }

    /**
     * Root handles are needed only when a part has details below it.
     */
    public boolean showsRootHandles() {
        MultipartBody body = (MultipartBody) root;
        for (int i = 0; i < body.getPartCount(); i++) {
            // One attachment part is enough, since only attachments have rows below them.
            if (body.getPart(i).isAttachment())
                return true;
        }
        return false;
    }

    @Override
    public int getColumnCount() {
        // Only name and value are shown; the type column of the base model is dropped.
        return 2;
    }

    @Override
    public String getColumnName(int column) {
        return column == 0 ? "Name" : "Value";
    }

    @Override
    public Object getValueAt(Object node, int column) {
        if (column == 0)
            return node;
        if (node instanceof MultipartNameValue) {
            Object value = ((MultipartNameValue) node).getValue();
            // A file part shows its client file name, a plain field its value.
            return value instanceof MultipartAttachment ? ((MultipartAttachment) value).getClientFileName() : value;
        }
        // Detail rows show their value or, for the content row, the decoded text; anything else is
        // blank.
        return node instanceof NamedNode ? ((NamedNode) node).getValue() : node instanceof AttachmentContent ? ((AttachmentContent) node).getText() : null;
    }

    @Override
    protected Object getChildNode(Object node, int index) {
        // Non-root nodes reaching here are parts, since only the root and parts report children.
        return node == root ? ((MultipartBody) root).getPart(index) : detailsOf((MultipartNameValue) node).get(index);
    }

    @Override
    protected int getChildNodeCount(Object node) {
        if (node == root)
            return ((MultipartBody) root).getPartCount();
        // Detail rows are leaves.
        return node instanceof MultipartNameValue ? detailsOf((MultipartNameValue) node).size() : 0;
    }

    private List<Object> detailsOf(MultipartNameValue part) {
        List<Object> list = details.get(part);
        if (list == null) {
            list = new ArrayList<Object>();
            // A plain field caches an empty list, so it is a leaf and its list is not rebuilt.
            if (part.isAttachment()) {
                MultipartAttachment attachment = (MultipartAttachment) part.getValue();
                list.add(new NamedNode("Content-Type", part.getContentType()));
                // Missing bytes count as 0, giving "0 bytes".
                list.add(new NamedNode("Size", (attachment.getBytes() != null ? attachment.getBytes().length : 0) + " bytes"));
                // Only a content type starting with "text/", matched case-sensitively, adds the
                // content row.
                if (part.getContentType() != null && part.getContentType().startsWith("text/"))
                    list.add(new AttachmentContent(attachment));
            }
            details.put(part, list);
        }
        return list;
    }

    /**
     * The content of a text file part, which an editor may replace.
     */
    private static final class AttachmentContent implements EditableNode {
        private final MultipartAttachment attachment;

        AttachmentContent(MultipartAttachment attachment) {
            this.attachment = attachment;
        }

        String getText() {
            // Decoded as UTF-8 whatever charset the part declares; missing bytes read as the empty
            // string.
            return attachment.getBytes() != null ? new String(attachment.getBytes(), StandardCharsets.UTF_8) : "";
        }

        public void setValue(Object value) throws EditorException {
            // Null is refused; any other value is stored as its toString encoded in UTF-8, and no
            // tree event is fired.
            if (value == null)
                throw new EditorException("No content");
            attachment.setBytes(value.toString().getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public String toString() {
            return "Content";
        }
    }
}
