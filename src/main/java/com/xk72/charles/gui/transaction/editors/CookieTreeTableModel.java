/*
 * Tree table over a list of SetCookie objects shared with a CookieTextEditor. The root is the list
 * of CookieRow wrappers itself. Each CookieRow holds Attribute nodes that read straight from the
 * cookie, so edits go into the SetCookie objects directly. addCookie and removeCookie change both
 * the shared list and the rows, keeping them in the same order, then fire a structure change from
 * the root. Every edit sets the editor's cookiesChanged flag.
 */
package com.xk72.charles.gui.transaction.editors;

import com.xk72.charles.gui.transaction.viewers.lib.ViewerTreeModel;
import com.xk72.charles.lib.cookies.SetCookie;

import java.util.ArrayList;
import java.util.List;

/**
 * The Set-Cookie cookies being edited: a row a cookie, whose name and value can be edited, with
 * its attributes below it, of which Domain and Path can be edited. Every edit marks the editor's
 * cookies changed.
 */
final class CookieTreeTableModel extends ViewerTreeModel {

    /**
     * The order of attribute rows under a cookie; the names also select the getter in
     * Attribute.getValue.
     */
    private static final String[] ATTRIBUTES = {"Domain", "Path", "Expires", "Max Age", "Secure", "Http Only"};

    private final CookieTextEditor editor;
    private final List<SetCookie> cookies;
    private final List<CookieRow> rows;

    @SuppressWarnings("unchecked")
    CookieTreeTableModel(CookieTextEditor editor, List<SetCookie> cookies) {
        super(new ArrayList<CookieRow>());
        this.editor = editor;
        this.cookies = cookies;
        // The list passed to super becomes the root, and it is cast back here so that adding to
        // rows also adds root children.
        this.rows = (List<CookieRow>) rootNode;
        for (SetCookie cookie : cookies)
            rows.add(new CookieRow(cookie));
    }

    @Override
    public int getColumnCount() {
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
        // Column 0 returns the node itself, shown through its toString as the cookie or attribute
        // name.
        return node instanceof CookieRow ? ((CookieRow) node).cookie.getValue() : node instanceof Attribute ? ((Attribute) node).getValue() : null;
    }

    @Override
    protected Object getChildNode(Object node, int index) {
        // Only the root and CookieRow nodes have children; Attribute nodes are leaves.
        return node == rows ? rows.get(index) : ((CookieRow) node).attributes.get(index);
    }

    @Override
    protected int getChildNodeCount(Object node) {
        return node == rows ? rows.size() : node instanceof CookieRow ? ((CookieRow) node).attributes.size() : 0;
    }

    @Override
    public boolean isCellEditable(Object node, int column) {
        // Both the name and value of a cookie row can be edited, but only the value column of
        // Domain and Path.
        return node instanceof CookieRow || (column == 1 && node instanceof Attribute && ((Attribute) node).isEditable());
    }

    @Override
    public void setValueAt(Object value, Object node, int column) {
        // Empty text counts as null, which clears Domain or Path; the name and value are set to ""
        // instead.
        String text = value != null && value.toString().length() > 0 ? value.toString() : null;
        if (node instanceof CookieRow) {
            if (column == 0)
                ((CookieRow) node).cookie.setName(text != null ? text : "");
            else
                ((CookieRow) node).cookie.setValue(text != null ? text : "");
        } else if (node instanceof Attribute) {
            Attribute attribute = (Attribute) node;
            // Only Domain and Path are editable, so any attribute other than Domain is Path.
            if (attribute.name.equals("Domain"))
                attribute.cookie.setDomain(text);
            else
                attribute.cookie.setPath(text);
        }
        editor.cookiesChanged = true;
    }

    void addCookie() {
        // A new cookie goes on the end of both the shared list and the rows, keeping their order
        // aligned.
        SetCookie cookie = SetCookie.parse("name=value");
        cookies.add(cookie);
        rows.add(new CookieRow(cookie));
        changed();
    }

    /**
     * The cookie of a row; other nodes are ignored.
     */
    void removeCookie(Object node) {
        if (node instanceof CookieRow) {
            cookies.remove(((CookieRow) node).cookie);
            rows.remove(node);
            changed();
        }
    }

    private void changed() {
        editor.cookiesChanged = true;
        // The structure change is fired from the root, so the whole tree reloads its rows.
        fireStructureChanged(this, new Object[]{rows}, null, null);
    }

    /**
     * A cookie, shown by its name, and its attributes.
     */
    private static final class CookieRow {
        final SetCookie cookie;
        final List<Attribute> attributes = new ArrayList<Attribute>();

        CookieRow(SetCookie cookie) {
            this.cookie = cookie;
            for (String name : ATTRIBUTES) {
                Attribute attribute = new Attribute(cookie, name);
                // Domain and Path rows are always shown so they can be filled in; the others
                // appear only when set. A cookie that is not Secure shows no Secure row.
                if (attribute.isEditable() || attribute.getValue() != null)
                    attributes.add(attribute);
            }
        }

        @Override
        public String toString() {
            return cookie.getName();
        }
    }

    /**
     * An attribute row, reading its value from the cookie each time.
     */
    private static final class Attribute {
        final SetCookie cookie;
        final String name;

        Attribute(SetCookie cookie, String name) {
            this.cookie = cookie;
            this.name = name;
        }

        boolean isEditable() {
            return name.equals("Domain") || name.equals("Path");
        }

        String getValue() {
            switch (name) {
                case "Domain": return cookie.getDomain();
                case "Path": return cookie.getPath();
                case "Expires": return cookie.getExpires();
                case "Max Age": return cookie.getMaxAge();
                // Flags show only as "true"; when a flag is false, getValue returns null, so the
                // row is left out.
                case "Secure": return cookie.isSecure() ? "true" : null;
                // The default branch serves "Http Only", the only remaining name in ATTRIBUTES.
                default: return cookie.isHttpOnly() ? "true" : null;
            }
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
