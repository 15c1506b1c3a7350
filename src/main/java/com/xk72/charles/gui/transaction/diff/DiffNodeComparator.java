package com.xk72.charles.gui.transaction.diff;

import java.util.Comparator;

/**
 * Orders tree nodes by their labels: the node name of an XML node, otherwise the label the tree
 * shows. Nodes that compare equal are the same node in two trees being compared.
 */
public class DiffNodeComparator implements Comparator<Object> {

    public int compare(Object a, Object b) {
        // Siblings with the same label, such as two elements of one name, compare equal too.
        return label(a).compareTo(label(b));
    }

    static String label(Object node) {
        return node instanceof org.w3c.dom.Node ? ((org.w3c.dom.Node) node).getNodeName() : String.valueOf(node);
    }
}
