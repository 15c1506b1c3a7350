/*
 * Shows a parsed JSON document in the three-column tree table, one Node per value, and lets
 * primitive values be edited in place. Each Node holds its parent, its name (the member key, or
 * "[i]" for an array element) and its JsonElement. A Node builds its child Nodes once, on first
 * request, so the table always sees the same instances. An edit parses the text and stores the
 * result both in the Node and in the parent's JsonObject or JsonArray, so getDocument returns the
 * edited tree. It then fires a change event for that one child.
 */
package com.xk72.charles.gui.transaction.viewers.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerTreeModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A JSON document as a tree: objects and arrays have their members as children, shown by name or
 * index, with their type and value.
 */
public class JsonTreeModel extends ViewerTreeModel {

    public JsonTreeModel(JsonElement document) {
        // The root has no parent and the label "JSON"; isValueNode relies on the null parent to
        // keep the root itself from being edited.
        super(new Node(null, "JSON", document));
    }

    /**
     * The document, with any edits.
     */
    public JsonElement getDocument() {
        return ((Node) rootNode).value;
    }

    @Override
    protected Object getChildNode(Object node, int index) {
        return ((Node) node).children().get(index);
    }

    @Override
    protected int getChildNodeCount(Object node) {
        return ((Node) node).children().size();
    }

    @Override
    protected String getNodeTypeName(Object node) {
        JsonElement value = ((Node) node).value;
        if (value.isJsonObject())
            return "Object";
        if (value.isJsonArray())
            return "Array";
        if (value.isJsonNull())
            return "Null";
        JsonPrimitive primitive = value.getAsJsonPrimitive();
        // A primitive that is neither a string nor a number is a boolean; JSON null was handled
        // above.
        return primitive.isString() ? "String" : primitive.isNumber() ? "Number" : "Boolean";
    }

    @Override
    protected Object getNodeValue(Object node) {
        JsonElement value = ((Node) node).value;
        // Containers show their size, e.g. {"a":1,"b":2} gives "2 members" and [1,2,3] gives "3
        // items".
        if (value.isJsonObject())
            return value.getAsJsonObject().size() + " members";
        if (value.isJsonArray())
            return value.getAsJsonArray().size() + " items";
        if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString())
            return value.getAsString();
        // Everything else shows as JSON text, so null shows as null and a number as written.
        return value.toString();
    }

    /**
     * Values (not objects or arrays) can be edited in the value column.
     */
    protected final boolean isValueNode(Object node, int column) {
        JsonElement value = ((Node) node).value;
        return column == 2 && ((Node) node).parent != null && !value.isJsonObject() && !value.isJsonArray();
    }

    /**
     * A string stays a string; any other value is read as JSON, so 12 is a number and "12" a
     * string.
     */
    protected final void setNodeValue(Object node, String text) {
        Node n = (Node) node;
        // The string case keeps the typed text as it is, quotes and all; otherwise parseString
        // reads it, and text that is not JSON throws here before the node or the document is
        // touched.
        JsonElement value = n.value.isJsonPrimitive() && n.value.getAsJsonPrimitive().isString() ? new JsonPrimitive(text) : JsonParser.parseString(text);
        n.value = value;
        // The parent must be written too, since the Node's value is a separate reference; an array
        // child's name such as "[3]" loses its brackets to give index 3.
        if (n.parent.value.isJsonObject())
            n.parent.value.getAsJsonObject().add(n.name, value);
        else
            n.parent.value.getAsJsonArray().set(Integer.parseInt(n.name.substring(1, n.name.length() - 1)), value);
        // The event path runs from the root to the parent, with the child's position in the
        // parent's cached list.
        fireNodesChanged(this, n.parent.path(), new int[]{n.parent.children().indexOf(n)}, new Object[]{n});
    }

    private static final class Node {
        final Node parent;
        final String name;
        JsonElement value;
        private List<Node> children;

        Node(Node parent, String name, JsonElement value) {
            this.parent = parent;
            this.name = name;
            this.value = value;
        }

        List<Node> children() {
            // Children are built once and cached; getIndexOfChild compares by identity, so
            // rebuilding them on each call would break it.
            if (children == null) {
                children = new ArrayList<Node>();
                if (value.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> member : ((JsonObject) value).entrySet())
                        children.add(new Node(this, member.getKey(), member.getValue()));
                } else if (value.isJsonArray()) {
                    JsonArray array = (JsonArray) value;
                    for (int i = 0; i < array.size(); i++)
                        children.add(new Node(this, "[" + i + "]", array.get(i)));
                }
            }
            return children;
        }

        Object[] path() {
            List<Object> path = new ArrayList<Object>();
            // Prepending while walking up gives the path in root-first order, e.g. root, "a",
            // "[0]".
            for (Node n = this; n != null; n = n.parent)
                path.add(0, n);
            return path.toArray();
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
