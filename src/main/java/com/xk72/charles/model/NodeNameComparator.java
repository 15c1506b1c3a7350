/*
 * A shared singleton that orders model nodes by label, ignoring case: toString() for most nodes,
 * and the host name for Host nodes.
 */
package com.xk72.charles.model;

import java.util.Comparator;

public final class NodeNameComparator implements Comparator {
  public static final NodeNameComparator INSTANCE = new NodeNameComparator();

  private NodeNameComparator() { }

  private static int compareByLabel(ModelNode node1, ModelNode node2) {
    String label1 = node1 != null ? node1.toString() : null;
    String label2 = node2 != null ? node2.toString() : null;

    if (node1 instanceof Host) {
      label1 = ((Host)node1).getHostName();
    }

    if (node2 instanceof Host) {
      label2 = ((Host)node2).getHostName();
    }

    // Null nodes and null labels sort first, and two of them compare equal; for example, a Host
    // with no host name goes before a node labelled "a".
    if (label1 == null && label2 == null) {
      return 0;
    }
    if (label1 == null) {
      return -1;
    }
    if (label2 == null) {
      return 1;
    }

    return label1.compareToIgnoreCase(label2);
  }

  public final int compare(Object obj1, Object obj2) {
    ModelNode node1 = (ModelNode)obj1;
    ModelNode node2 = (ModelNode)obj2;
    return compareByLabel(node1, node2);
  }
}
